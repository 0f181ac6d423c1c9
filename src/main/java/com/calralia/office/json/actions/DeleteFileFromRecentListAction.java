/*
 * Handles a request that removes one file from the recent-file list of the application type named
 * by the lower-cased "type" parameter. The file comes from "remove_file_id", and its folder is
 * looked up through RequestDataHelper. The stored list is read and the entry removed. The list is
 * written back and flushed only when the removal changed it. The method returns an empty result,
 * or null for APP_NONE or a null session.
 */
package com.calralia.office.json.actions;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.ajax.requesthandler.AJAXRequestResult;
import com.calralia.exception.OXException;
import com.calralia.office.json.tools.RequestDataHelper;
import com.calralia.office.tools.ApplicationType;
import com.calralia.office.tools.RecentFileListManager;
import com.calralia.server.ServiceLookup;
import com.calralia.tools.session.ServerSession;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteFileFromRecentListAction extends DocumentFilterAction {
	private final static org.apache.commons.logging.Log LOG = com.calralia.log.Log.loggerFor(DeleteFileFromRecentListAction.class);

	public DeleteFileFromRecentListAction(ServiceLookup services) {
		super(services);
	}

	@Override
	public AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException {

	    final String type = StringUtils.lowerCase(requestData.getParameter("type"));
	    final ApplicationType appType = ApplicationType.stringToEnum(type);
		AJAXRequestResult requestResult = null;

		if (null != requestData && null != session && (appType!=ApplicationType.APP_NONE)) {
            try {
                // id of file to be removed from Recent File List
                final String removeFileId = requestData.getParameter("remove_file_id");
                // The entry to remove is matched as a JSON object holding both "folder_id" and
                // "id", so the folder is derived from the file id first.
                final JSONObject remove = new JSONObject();
                remove.put("folder_id", RequestDataHelper.getFolderId(m_services, session, removeFileId));
                remove.put("id", removeFileId);
                final RecentFileListManager recentFileListManager = new RecentFileListManager(m_services, session);
			    final List<JSONObject> appRecentFiles = recentFileListManager.readRecentFileList(appType);

			    if(null != appRecentFiles && !appRecentFiles.isEmpty()) {
                    // removeFileFromList changes the list in place and reports whether anything
                    // was removed; an unchanged list is not written, so nothing is flushed.
                    boolean changed = recentFileListManager.removeFileFromList(appRecentFiles, remove);

                    if(changed) {
                        recentFileListManager.writeRecentFileList(appType, appRecentFiles);

                        // save recent file list
                        recentFileListManager.flush();
                    }
                }
            } catch (JSONException e) {
                LOG.error("Exception while creating JSONObject answering AJAXRequest 'gettemplateandrecentlist'", e);
            }

            // A JSONException is only logged, so an empty result is returned whether or not the
            // removal happened.
            requestResult = new AJAXRequestResult();
		}
		return requestResult;
	}

}
