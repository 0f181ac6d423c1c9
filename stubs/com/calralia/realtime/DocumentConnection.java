/*
 * Answers three message types from the file storage, opening a fresh access per message and
 * closing it afterwards; any other type gets null.
 */
package com.calralia.realtime;

import com.calralia.file.storage.IDBasedFileAccess;
import com.calralia.file.storage.IDBasedFileAccessFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.Base64;

import org.json.JSONObject;

/**
 * Stand-in for the realtime document server that holds open documents and answers their
 * messages. It answers from what it is sent, through the file storage; it converts nothing.
 */
public class DocumentConnection {

    private final IDBasedFileAccessFactory m_fileAccessFactory;

    public DocumentConnection(IDBasedFileAccessFactory fileAccessFactory) {
        m_fileAccessFactory = fileAccessFactory;
    }

    /**
     * The answer to the message, or null when there is none.
     */
    public JSONObject sendSynchronously(String type, JSONObject data) throws IOException {
        switch (type) {
            case "getDocument":
                return getDocument(data);
            case "renameDocument":
                return renameDocument(data);
            case "getHtmlCode":
                return new JSONObject().put("htmlcode", data.opt("htmlcode"));
            default:
                return null;
        }
    }

    private JSONObject getDocument(JSONObject data) throws IOException {
        final String id = data.optString("id", null);
        try (IDBasedFileAccess access = m_fileAccessFactory.createAccess()) {
            if (!isInFolder(access, id, data.optString("folder", null))) {
                return null;
            }
            final byte[] content;
            try (InputStream stream = access.getDocument(id, null)) {
                content = stream.readAllBytes();
            }
            // The name defaults to the part of the id after the slash, so "7/a.docx" gives
            // "a.docx", and the MIME type is guessed from that name.
            final String name = data.optString("filename", id.substring(id.indexOf('/') + 1));
            final String guessed = URLConnection.guessContentTypeFromName(name);
            final String mimeType = data.optString("mimetype", (null != guessed) ? guessed : "application/octet-stream");
            return new JSONObject()
                .put("dataurl", "data:" + mimeType + ";base64," + Base64.getEncoder().encodeToString(content))
                .put("mimetype", mimeType)
                .put("resourcename", name);
        }
    }

    private JSONObject renameDocument(JSONObject data) {
        final String id = data.optString("id", null);
        try (IDBasedFileAccess access = m_fileAccessFactory.createAccess()) {
            final String newId = isInFolder(access, id, data.optString("folder_id", null)) ? access.rename(id, data.optString("filename")) : null;
            if (null == newId) {
                return null;
            }
            return new JSONObject().put("id", newId).put("folder_id", access.getFolderId(newId)).put("filename", data.optString("filename"));
        }
    }

    /**
     * True when the file exists and lies in the folder, where one is given.
     */
    private static boolean isInFolder(IDBasedFileAccess access, String id, String folderId) {
        final String fileFolderId = access.getFolderId(id);
        return (null != fileFolderId) && ((null == folderId) || folderId.equals(fileFolderId));
    }
}
