/*
 * Forwards the "htmlcode" request parameter in a "getHtmlCode" connection message under the
 * default document name "document", and wraps the reply with getAjaxRequestResult.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GetHtmlCodeAction class.
 */
public class GetHtmlCodeAction extends DocumentFilterAction {

    public GetHtmlCodeAction(ServiceLookup services) {
        super(services);
    }

    //-------------------------------------------------------------------------
    @Override
    public AJAXRequestResult perform(AJAXRequestData request, ServerSession session) {
        final JSONObject requestData = new JSONObject();

        try {
            requestData.put("htmlcode", request.getParameter("htmlcode"));
        }
        catch(JSONException e) {
            /** nothing to be done */
        }

		// If putting the parameter fails, the message is still sent, with an empty JSON object.
		return getAjaxRequestResult(sendConnectionMessageSynchronously(request, session, "getHtmlCode",
            "document", requestData));
    }
}
