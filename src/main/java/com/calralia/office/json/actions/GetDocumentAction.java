/*
 * Fetches a whole document as a downloadable file. Selected request parameters are forwarded in a
 * "getDocument" connection message that asks for a data URL. The base64 payload is cut out of the
 * returned data URL and decoded into a ByteArrayFileHolder. The holder's name and content type
 * come from the reply, or default to "document" and "application/octet-stream". When no usable
 * data URL comes back, the result is whatever getAjaxRequestResult(null) produces.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.container.ByteArrayFileHolder;
import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.ajax.requesthandler.DispatcherNotes;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.encoding.Base64;
import com.calralia.tools.session.ServerSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GetDocumentAction class.
 */
@DispatcherNotes(defaultFormat = "file", allowPublicSession = true)
public class GetDocumentAction extends DocumentFilterAction {

    public GetDocumentAction(ServiceLookup services) {
        super(services);
    }

    //-------------------------------------------------------------------------
    @Override
    public AJAXRequestResult perform(AJAXRequestData request, ServerSession session)  {
        final JSONObject requestData = new JSONObject();
        JSONObject resultData = null;
        AJAXRequestResult ajaxResult = null;

        try {
            // Each value is copied under the same key it came in with, except "returntype", which
            // is always set to "dataurl" so the reply carries the document as a data URL.
            requestData.put(m_documentFormatKey, request.getParameter(m_documentFormatParam));
            requestData.put(m_fileNameKey, request.getParameter(m_fileNameParam));
            requestData.put(m_returnTypeKey, m_dataUrlValue);
            requestData.put(m_mimeTypeKey, request.getParameter(m_mimeTypeKey));
            requestData.put(m_SourceKey, request.getParameter(m_SourceKey));
            requestData.put(m_FolderKey, request.getParameter(m_FolderKey));
            requestData.put(m_IdKey, request.getParameter(m_IdKey));
            requestData.put(m_ModuleKey, request.getParameter(m_ModuleKey));
            requestData.put(m_AttachmentKey, request.getParameter(m_AttachmentKey));

            // A JSONException while building the message skips the call entirely, leaving
            // resultData null and leading to the fallback result below.
            resultData = sendConnectionMessageSynchronously(request, session, "getDocument", m_defaultDocumentName, requestData);
        }
        catch(JSONException e) {
            /** nothing to be done */
        }

        if((null != resultData) && resultData.has(m_dataUrlKey)) {
            try {
                final String dataURL = resultData.getString(m_dataUrlKey);
                final int pos1 = dataURL.indexOf(m_dataStr);
                final int pos2 = dataURL.indexOf(m_base64Str);

                // Example: for "data:image/png;base64,..." pos1 is 0 and pos2 is 14, and 0 + 5 <
                // 14 holds, so decoding starts at index 22, just after ";base64,". A URL like
                // "data:;base64,..." with no media type fails the check, because pos1 + 5 equals
                // pos2.
                if((pos1 > -1) && (pos2 > -1) && (pos1 + m_dataStr.length() < pos2)) {
                    final byte[] dataBuffer = Base64.decode(dataURL.substring(pos2 + m_base64Str.length()));

                    if(null != dataBuffer) {
                        // The reply's own "mimetype" and "resourcename" take precedence over the
                        // defaults.
                        final String mimeType = resultData.has(m_mimeTypeKey) ? resultData.getString(m_mimeTypeKey) : m_defaultMimeType;
                        final String resourceName = resultData.has(m_resourceNameKey) ? resultData.getString(m_resourceNameKey) : m_defaultDocumentName;
                        final ByteArrayFileHolder fileHolder = new ByteArrayFileHolder(dataBuffer);
                        // The holder is closed before its name and content type are set, and it is
                        // then handed to the result in "file" format.
                        fileHolder.close();
                        fileHolder.setName(resourceName);
                        fileHolder.setContentType(mimeType);
                        ajaxResult = new AJAXRequestResult(fileHolder, "file");
                    }
                }
            } catch(JSONException e) {
                /** nothing to be done */
            }
        }

        // Reached when the message failed, the reply had no "dataurl", the URL lacked the expected
        // markers, decoding gave null, or reading a field threw.
        if(null == ajaxResult) {
            ajaxResult = getAjaxRequestResult(null);
        }

        return ajaxResult;
    }

    //-------------------------------------------------------------------------
    final static String m_defaultDocumentName = "document";
    final static String m_defaultMimeType = "application/octet-stream";
	final static String m_fileNameParam = "filename";
	final static String m_documentFormatParam = "documentformat";
	final static String m_fileNameKey = "filename";
	final static String m_resourceNameKey = "resourcename";
	final static String m_documentFormatKey = "documentformat";
	final static String m_returnTypeKey = "returntype";
	/**
	 * Used both as a request parameter name and as the key read back from the reply.
	 */
	final static String m_mimeTypeKey = "mimetype";
	final static String m_dataUrlKey = "dataurl";
	/**
	 * The value sent as "returntype"; it equals m_dataUrlKey, the key under which the reply
	 * carries the URL.
	 */
	final static String m_dataUrlValue = "dataurl";
	final static String m_SourceKey = "source";
	final static String m_FolderKey = "folder";
	final static String m_IdKey = "id";
	final static String m_ModuleKey = "module";
	final static String m_AttachmentKey = "attachment";
	// for return data cutting
	final static String m_base64Str = ";base64,";
	final static String m_dataStr = "data:";

}
