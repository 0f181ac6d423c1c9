/*
 * Reports optional server features as a JSON object with one "features" string, which is
 * "documentconverter" when an IDocumentConverter service is registered and empty otherwise.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.documentconverter.IDocumentConverter;
import com.calralia.exception.OXException;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFeaturesAction extends DocumentFilterAction {

    public GetFeaturesAction(ServiceLookup services) {
        super(services);
    }

    @Override
    public AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException {
        AJAXRequestResult requestResult = null;
        final StringBuilder featureBuilder = new StringBuilder();
        final JSONObject resultObj = new JSONObject(1);

        // check if the document converter is available
        final IDocumentConverter documentConverter = m_services.getService(IDocumentConverter.class);
        if(null != documentConverter) {
            featureBuilder.append("documentconverter");
        }
        // A JSONException leaves requestResult null, so the method returns null in that case.
        try {
            resultObj.put("features", featureBuilder.toString());
            requestResult = new AJAXRequestResult(resultObj);
        } catch (JSONException e) {
            /** nothing to be done */
        }
        return requestResult;
    }
}
