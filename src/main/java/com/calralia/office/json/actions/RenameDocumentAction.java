/*
 * Handles a rename request by copying the office request parameters into a JSON object and sending
 * it as a "renameDocument" message, then waiting for the reply. That reply object becomes the AJAX
 * result unchanged.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.office.json.tools.RequestDataHelper;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import org.json.JSONObject;

public class RenameDocumentAction extends DocumentFilterAction {

    //---------------------------------------------------------------------
    public RenameDocumentAction(ServiceLookup services) {
        super(services);
    }

    //---------------------------------------------------------------------
    @Override
    public AJAXRequestResult perform(final AJAXRequestData request, final ServerSession session) {
        final JSONObject json = new JSONObject();

        // The helper fills json in place, so it must run before the message is sent.
        RequestDataHelper.mapOfficeParamsToNormalParam(request, session, m_services, json);

        final JSONObject result = sendConnectionMessageSynchronously(request, session, "renameDocument", "document", json);

        return getAjaxRequestResult(result);
    }
}
