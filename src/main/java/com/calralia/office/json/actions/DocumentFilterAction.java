package com.calralia.office.json.actions;

import com.calralia.ajax.container.ByteArrayFileHolder;
import com.calralia.ajax.requesthandler.AJAXActionService;
import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.office.tools.error.ErrorCode;
import com.calralia.realtime.DocumentConnection;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import java.io.IOException;
import java.util.Base64;

import org.json.JSONObject;

/**
 * The base of the document filter actions: the services they share and the results they answer.
 */
public abstract class DocumentFilterAction implements AJAXActionService {

    private final static org.apache.commons.logging.Log LOG = com.calralia.log.Log.loggerFor(DocumentFilterAction.class);

    protected final ServiceLookup m_services;

    //-------------------------------------------------------------------------
    public DocumentFilterAction(ServiceLookup services) {
        m_services = services;
    }

    //-------------------------------------------------------------------------
    /**
     * A JSON result of the object; for null, a result carrying GENERAL_UNKNOWN_ERROR.
     */
    protected AJAXRequestResult getAjaxRequestResult(JSONObject resultData) {
        return new AJAXRequestResult((null != resultData) ? resultData : ErrorCode.GENERAL_UNKNOWN_ERROR.getAsJSONResultObject());
    }

    //-------------------------------------------------------------------------
    /**
     * Hands the message to the realtime document connection and returns its answer, null when
     * there is none.
     */
    protected JSONObject sendConnectionMessageSynchronously(AJAXRequestData request, ServerSession session, String type, String elementName, JSONObject data) {
        final DocumentConnection connection = m_services.getService(DocumentConnection.class);
        try {
            return (null != connection) ? connection.sendSynchronously(type, data) : null;
        } catch (IOException e) {
            LOG.error("Exception caught while sending message '" + type + "' to the document connection", e);
            return null;
        }
    }

    //-------------------------------------------------------------------------
    /**
     * Format "json" gives {"resourcename", "mimetype", "dataurl"}; any other format the data as a
     * file with that name and content type.
     */
    protected AJAXRequestResult createFileRequestResult(AJAXRequestData request, byte[] buffer, String format, String mimeType, String name) {
        if ("json".equals(format)) {
            final JSONObject resultData = new JSONObject();
            resultData.put("resourcename", name);
            resultData.put("mimetype", mimeType);
            resultData.put("dataurl", "data:" + mimeType + ";base64," + Base64.getEncoder().encodeToString(buffer));
            return new AJAXRequestResult(resultData);
        }

        final ByteArrayFileHolder fileHolder = new ByteArrayFileHolder(buffer);
        fileHolder.setName(name);
        fileHolder.setContentType(mimeType);
        return new AJAXRequestResult(fileHolder, "file");
    }
}
