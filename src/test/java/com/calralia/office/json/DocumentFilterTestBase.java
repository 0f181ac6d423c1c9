/*
 * Gives every test its own data folder under a JUnit temporary folder, with files/docs, templates
 * and a server.properties whose template-path key points at that templates folder. Only then does
 * it wire the services and the action factory over that folder. Subclasses add input with write,
 * build requests from name/value pairs, run an action by name through perform, and read the
 * results back with read, bytes and size. startModule runs before each test, so no files carry
 * over from one test to the next.
 */
package com.calralia.office.json;

import com.calralia.ajax.AjaxServer;
import com.calralia.ajax.container.FileHolder;
import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.groupware.ldap.User;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A data folder made for each test (files/docs, settings, templates, server.properties) with the
 * services and the action factory wired as the start wires them.
 */
public abstract class DocumentFilterTestBase {

    /**
     * The rule makes a new root folder for each test and deletes it afterwards, so
     * newFolder("data") in startModule never finds an existing folder.
     */
    @Rule
    public TemporaryFolder m_temp = new TemporaryFolder();

    protected File m_data;
    protected ServiceLookup m_services;
    protected DocumentFilterActionFactory m_factory;
    /**
     * Every action here runs as user 7, and the tests that write settings/7.json rely on that id.
     */
    protected final ServerSession m_session = new ServerSession(new User(7, "de_DE"));

    @Before
    public void startModule() throws IOException {
        m_data = m_temp.newFolder("data");
        // createServices hands the files folder to the file access factory, and the tests write
        // files/docs/a.docx and address it as id docs/a.docx.
        new File(m_data, "files/docs").mkdirs();
        new File(m_data, "templates").mkdirs();
        // Written before createServices so the configuration is in place when services and factory
        // are built; backslashes become forward slashes so the path text is the same on every
        // platform.
        write("server.properties", (DocumentFilterActionFactory.TEMPLATE_PATH_KEY + "=" + new File(m_data, "templates")).replace("\\", "/").getBytes(StandardCharsets.UTF_8));
        m_services = AjaxServer.createServices(m_data);
        m_factory = new DocumentFilterActionFactory(m_services);
    }

    /**
     * Paths are relative to the data folder; parent folders are made first, so a path such as
     * settings/7.json works though startModule made no settings folder. Files.write replaces any
     * existing content.
     */
    protected void write(String path, byte[] content) throws IOException {
        final File file = new File(m_data, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
    }

    /**
     * Decodes the whole file as UTF-8; a missing file throws NoSuchFileException.
     */
    protected String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(m_data, path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The request of name/value pairs.
     */
    protected static AJAXRequestData request(String... params) {
        final AJAXRequestData request = new AJAXRequestData();
        // Parameters come in name/value pairs, so request("id", "docs/a.docx", "mimetype",
        // "text/plain") sets two; an odd count throws ArrayIndexOutOfBoundsException on the last
        // name.
        for (int i = 0; i < params.length; i += 2) {
            request.putParameter(params[i], params[i + 1]);
        }
        return request;
    }

    protected AJAXRequestResult perform(String action, String... params) throws Exception {
        // The action is looked up by name on each call and run with the shared session; an
        // OXException from the action reaches the test unchanged, which assertTemplatePreviewFails
        // relies on.
        return m_factory.createActionService(action).perform(request(params), m_session);
    }

    protected static byte[] bytes(AJAXRequestResult result) throws IOException {
        // A result that is not a FileHolder throws ClassCastException, and a null result object
        // throws NullPointerException.
        return ((FileHolder) result.getResultObject()).getStream().readAllBytes();
    }

    /**
     * A zip of name/content pairs, content a String or byte[].
     */
    protected static byte[] zip(Object... entries) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try closes the ZipOutputStream, which writes the archive's central directory, before
        // toByteArray; reading out earlier would give an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                // String content is encoded as UTF-8 and anything else is cast to byte[], so any
                // other type throws ClassCastException; a zip's own bytes can be nested as
                // content.
                zip.write((entries[i + 1] instanceof String) ? ((String) entries[i + 1]).getBytes(StandardCharsets.UTF_8) : (byte[]) entries[i + 1]);
            }
        }
        return out.toByteArray();
    }

    protected static byte[] jpeg(int width, int height) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A new BufferedImage starts with all pixels zero, so the image is plain black; only its
        // dimensions matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        return out.toByteArray();
    }

    /**
     * "widthxheight" of an image.
     */
    protected static String size(byte[] image) throws IOException {
        // ImageIO.read returns null when no reader knows the bytes, so non-image input throws
        // NullPointerException below; jpeg(4000, 3000) gives "4000x3000".
        final BufferedImage read = ImageIO.read(new ByteArrayInputStream(image));
        return read.getWidth() + "x" + read.getHeight();
    }
}
