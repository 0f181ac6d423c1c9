package com.calralia.office.tools.files;

import com.calralia.ajax.requesthandler.AJAXRequestData;
import com.calralia.file.storage.IDBasedFileAccess;
import com.calralia.office.tools.StorageHelper;
import com.calralia.office.tools.StreamInfo;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Tools for the files of documents.
 */
public class DocFileHelper {

    private static final Map<String, String> IMAGE_MIME_TYPES = Map.of(
        "png", "image/png",
        "jpg", "image/jpeg",
        "jpeg", "image/jpeg",
        "gif", "image/gif",
        "bmp", "image/bmp",
        "svg", "image/svg+xml",
        "emf", "image/x-emf",
        "wmf", "image/x-wmf");

    //---------------------------------------------------------------------
    /**
     * The mime type of a file by its extension; application/octet-stream for unknown ones.
     */
    public static String getMimeType(String fileName) {
        return IMAGE_MIME_TYPES.getOrDefault(FileHelper.getExtension(fileName).toLowerCase(), "application/octet-stream");
    }

    //---------------------------------------------------------------------
    /**
     * The document named by the request's "id" and "version", opened through the storage; never
     * null, and its stream is null when the document can't be read.
     */
    public static StreamInfo getDocumentStream(ServiceLookup services, Session session, AJAXRequestData request, StorageHelper storageHelper) {
        final IDBasedFileAccess fileAccess = storageHelper.createFileAccess();
        InputStream documentStream = null;
        if (null != fileAccess) {
            try {
                documentStream = fileAccess.getDocument(request.getParameter("id"), request.getParameter("version"));
            } catch (IOException e) {
                /** the document can't be read: no stream */
            }
        }
        return new StreamInfo(documentStream, fileAccess);
    }

    //---------------------------------------------------------------------
    /**
     * "de_DE" gives "de-DE".
     */
    public static String mapUserLanguageToLangCode(String userLanguage) {
        return (null != userLanguage) ? userLanguage.replace('_', '-') : null;
    }
}
