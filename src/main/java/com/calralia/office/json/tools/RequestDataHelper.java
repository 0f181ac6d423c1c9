package com.calralia.office.json.tools;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.file.storage.IDBasedFileAccess;
import com.calralia.office.tools.StorageHelper;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;

import org.json.JSONObject;

/**
 * Tools for the parameters of office requests.
 */
public class RequestDataHelper {

    //---------------------------------------------------------------------
    /**
     * The folder of the file, asked of the file storage; null when the file is unknown.
     */
    public static String getFolderId(ServiceLookup services, Session session, String fileId) {
        try (IDBasedFileAccess fileAccess = new StorageHelper(services, session, null).createFileAccess()) {
            return (null != fileAccess) ? fileAccess.getFolderId(fileId) : null;
        }
    }

    //---------------------------------------------------------------------
    /**
     * Puts the request's "id" as "id", its "folder" as "folder_id" (looked up in the storage when
     * the request has none) and its new "filename" as "filename".
     */
    public static void mapOfficeParamsToNormalParam(AJAXRequestData request, Session session, ServiceLookup services, JSONObject json) {
        final String id = request.getParameter("id");
        final String folderId = request.getParameter("folder");

        json.put("id", id);
        json.put("folder_id", (null != folderId) ? folderId : getFolderId(services, session, id));
        json.put("filename", request.getParameter("filename"));
    }
}
