/*
 * Checks a prefetch request for an office part and answers with a JSON error-code object; nothing
 * is fetched here. The "part" parameter must name text, spreadsheet or presentation, matched
 * case-insensitively, and the outcome is wrapped by the inherited result builder.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.exception.OXException;
import com.calralia.log.Log;
import com.calralia.office.json.tools.EmptyDocumentCache;
import com.calralia.office.tools.error.ErrorCode;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

public class PrefetchOfficePartsAction extends DocumentFilterAction {

    //---------------------------------------------------------------------
    private static final org.apache.commons.logging.Log LOG = Log.loggerFor(PrefetchOfficePartsAction.class);

    //---------------------------------------------------------------------
	private final EmptyDocumentCache defaultDocCache;

    //---------------------------------------------------------------------
	public PrefetchOfficePartsAction(ServiceLookup services, EmptyDocumentCache cache) {
		super(services);
		this.defaultDocCache = cache;
	}

    //---------------------------------------------------------------------
	@Override
	public AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException {
		AJAXRequestResult requestResult = null;

		// With a null request or session no result is built, and null goes back to the dispatcher.
		if(null != requestData && null != session) {
		    ErrorCode errorCode = ErrorCode.NO_ERROR;
	        try {
                final String part = requestData.getParameter("part");
                if(null != part) {
                    // A part such as "Spreadsheet" passes and leaves NO_ERROR, while "drawing" or
                    // a missing parameter gives GENERAL_ARGUMENTS_ERROR.
                    if(!part.equalsIgnoreCase("text") && !part.equalsIgnoreCase("spreadsheet") && !part.equalsIgnoreCase("presentation"))
                        errorCode = ErrorCode.GENERAL_ARGUMENTS_ERROR;
                } else {
                    errorCode = ErrorCode.GENERAL_ARGUMENTS_ERROR;
                }
            } catch (Exception e) {
                // Any exception while reading the parameter is reported in the result as
                // GENERAL_UNKNOWN_ERROR instead of being thrown.
                errorCode = ErrorCode.GENERAL_UNKNOWN_ERROR;
			}
		    requestResult = getAjaxRequestResult(errorCode.getAsJSONResultObject());
		}

		return requestResult;
	}
}
