/*
 * Handles a request that empties the recent-file list of one application type, picked by the
 * lower-cased "type" request parameter. A RecentFileListManager built for the session reads the
 * stored list. When that list has entries, the manager writes an empty list and flushes it to
 * storage. The method returns an empty result, or null when the type maps to APP_NONE or the
 * session is null.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.exception.OXException;
import com.calralia.office.tools.ApplicationType;
import com.calralia.office.tools.RecentFileListManager;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class ClearRecentListAction extends DocumentFilterAction {
	private final static org.apache.commons.logging.Log LOG = com.calralia.log.Log.loggerFor(ClearRecentListAction.class);

	public ClearRecentListAction(ServiceLookup services) {
		super(services);
	}

	@Override
	public AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException {

	    final String type = StringUtils.lowerCase(requestData.getParameter("type"));
	    final ApplicationType appType = ApplicationType.stringToEnum(type);
		AJAXRequestResult requestResult = null;

		if (null != requestData && null != session && (appType!=ApplicationType.APP_NONE)) {
			final RecentFileListManager recentFileListManager = new RecentFileListManager(m_services, session);
			final List<JSONObject> appRecentFiles = recentFileListManager.readRecentFileList(appType);

            // A missing or already empty list leaves storage untouched, and the request still gets
            // an empty result.
            if(null != appRecentFiles && !appRecentFiles.isEmpty()) {
                recentFileListManager.writeRecentFileList(appType,Collections.EMPTY_LIST);
                // save recent file list
                recentFileListManager.flush();
            }
            requestResult = new AJAXRequestResult();
		}
		return requestResult;
	}
}
