package com.calralia.ajax;

import com.calralia.ajax.container.FileHolder;
import com.calralia.ajax.requesthandler.AJAXActionService;
import com.calralia.ajax.requesthandler.AJAXActionServiceFactory;
import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.config.ConfigurationService;
import com.calralia.documentconverter.GraphicConverter;
import com.calralia.documentconverter.IDocumentConverter;
import com.calralia.file.storage.IDBasedFileAccessFactory;
import com.calralia.filemanagement.ManagedFileManagement;
import com.calralia.groupware.ldap.User;
import com.calralia.office.json.DocumentFilterActionFactory;
import com.calralia.preview.PreviewService;
import com.calralia.realtime.DocumentConnection;
import com.calralia.server.ServiceLookup;
import com.calralia.settings.UserSettings;
import com.calralia.tools.session.ServerSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the groupware server that hosts this module: it wires the host's services over a
 * data folder, creates the module's action factory and serves
 * GET /ajax/documentfilter?action=NAME&amp;session=USERID&amp;... on 127.0.0.1, the way the host's
 * AJAX dispatcher hands requests to the actions. Sign-in stand-in: the numeric user id is the
 * session.
 */
public class AjaxServer {

    public static void main(String[] args) throws IOException {
        final File dataFolder = new File((args.length > 0) ? args[0] : "data");
        final int port = (args.length > 1) ? Integer.parseInt(args[1]) : 8008;
        final AJAXActionServiceFactory factory = new DocumentFilterActionFactory(createServices(dataFolder));
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/ajax/documentfilter", exchange -> handle(factory, exchange));
        server.start();
        System.out.println("Serving http://127.0.0.1:" + port + "/ajax/documentfilter over " + dataFolder.getAbsolutePath());
    }

    /**
     * The host's services over the data folder, as the module finds them.
     */
    public static ServiceLookup createServices(File dataFolder) throws IOException {
        final ServiceLookup services = new ServiceLookup();
        final IDBasedFileAccessFactory fileAccessFactory = new IDBasedFileAccessFactory(new File(dataFolder, "files"));
        services.register(IDBasedFileAccessFactory.class, fileAccessFactory);
        services.register(UserSettings.class, new UserSettings(new File(dataFolder, "settings")));
        services.register(ConfigurationService.class, new ConfigurationService(new File(dataFolder, "server.properties")));
        services.register(ManagedFileManagement.class, new ManagedFileManagement());
        services.register(DocumentConnection.class, new DocumentConnection(fileAccessFactory));
        services.register(PreviewService.class, new PreviewService());
        services.register(IDocumentConverter.class, new GraphicConverter());
        services.register(com.calralia.office.ooxml.docx.Importer.class, new com.calralia.office.ooxml.docx.Importer());
        services.register(com.calralia.office.ooxml.docx.Exporter.class, new com.calralia.office.ooxml.docx.Exporter());
        services.register(com.calralia.office.ooxml.xlsx.Importer.class, new com.calralia.office.ooxml.xlsx.Importer());
        services.register(com.calralia.office.ooxml.xlsx.Exporter.class, new com.calralia.office.ooxml.xlsx.Exporter());
        services.register(com.calralia.office.ooxml.pptx.Importer.class, new com.calralia.office.ooxml.pptx.Importer());
        services.register(com.calralia.office.ooxml.pptx.Exporter.class, new com.calralia.office.ooxml.pptx.Exporter());
        services.register(com.calralia.office.odf.Importer.class, new com.calralia.office.odf.Importer());
        services.register(com.calralia.office.odf.Exporter.class, new com.calralia.office.odf.Exporter());
        return services;
    }

    private static void handle(AJAXActionServiceFactory factory, HttpExchange exchange) throws IOException {
        try {
            final AJAXRequestData request = new AJAXRequestData();
            final String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (null != query) ? query.split("&") : new String[0]) {
                final String[] nameValue = pair.split("=", 2);
                request.putParameter(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    URLDecoder.decode((nameValue.length > 1) ? nameValue[1] : "", StandardCharsets.UTF_8));
            }
            final AJAXActionService action = factory.createActionService(request.getParameter("action"));
            if (null == action) {
                throw new IllegalArgumentException("Unknown action: " + request.getParameter("action"));
            }
            write(exchange, action.perform(request, signIn(request.getParameter("session"))));
        } catch (Exception e) {
            write(exchange, "application/json", new JSONObject().put("error", String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static ServerSession signIn(String session) {
        try {
            return new ServerSession(new User(Integer.parseInt(session), Locale.getDefault().toString()));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("The session parameter must be a user id, not: " + session);
        }
    }

    private static void write(HttpExchange exchange, AJAXRequestResult result) throws IOException {
        final Object resultObject = (null != result) ? result.getResultObject() : null;
        if (null != result) {
            for (Map.Entry<String, String> header : result.getHeaders().entrySet()) {
                exchange.getResponseHeaders().set(header.getKey(), header.getValue());
            }
            if (result.getExpires() >= 0) {
                exchange.getResponseHeaders().set("Expires", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                    ZonedDateTime.now(ZoneOffset.UTC).plusNanos(result.getExpires() * 1000000)));
            }
        }
        if (resultObject instanceof FileHolder) {
            final FileHolder fileHolder = (FileHolder) resultObject;
            exchange.getResponseHeaders().set("Content-Disposition", "inline; filename=\"" + fileHolder.getName() + "\"");
            write(exchange, fileHolder.getContentType(), fileHolder.getStream().readAllBytes());
        } else {
            write(exchange, "application/json", new JSONObject().put("data", (null != resultObject) ? resultObject : JSONObject.NULL).toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void write(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, (body.length > 0) ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
