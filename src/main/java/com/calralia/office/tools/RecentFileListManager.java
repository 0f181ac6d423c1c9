/*
 * Reads the user's whole settings object once, in the constructor, and works on that copy.
 * readRecentFileList hands out a new list, removeFileFromList edits such a list, and
 * writeRecentFileList puts a list back into the copy. Only flush saves the copy, so a caller
 * reads, edits, writes and then flushes; without flush nothing is stored. IO failures in the
 * constructor or in flush become OXException IO_ERROR.
 */
package com.calralia.office.tools;

import com.calralia.exception.OXException;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;
import com.calralia.settings.UserSettings;
import com.calralia.tools.servlet.AjaxExceptionCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's recent files per application type, kept in the user settings under
 * "recents": {"text": [...], "spreadsheet": [...], "presentation": [...]}. Changes are written back
 * by flush.
 */
public class RecentFileListManager {

    private final UserSettings m_userSettings;
    private final Session      m_session;
    /**
     * The whole settings object, not only "recents"; flush writes all of it back.
     */
    private final JSONObject   m_settings;

    //---------------------------------------------------------------------
    public RecentFileListManager(ServiceLookup services, Session session) throws OXException {
        m_userSettings = services.getService(UserSettings.class);
        m_session = session;
        try {
            // Read once, so settings changed elsewhere after this point are not seen, and flush
            // overwrites them with this copy.
            m_settings = m_userSettings.read(session.getUserId());
        } catch (IOException e) {
            throw AjaxExceptionCodes.IO_ERROR.create(e, e.getMessage());
        }
    }

    //---------------------------------------------------------------------
    /**
     * The file descriptors of the list, empty when there is none.
     */
    public List<JSONObject> readRecentFileList(ApplicationType type) {
        // A new list, so a caller's changes to it reach the settings only through
        // writeRecentFileList.
        final List<JSONObject> list = new ArrayList<JSONObject>();
        final JSONObject recents = m_settings.optJSONObject("recents");
        final JSONArray files = (null != recents) ? recents.optJSONArray(type.getName()) : null;
        if (null != files) {
            for (int i = 0; i < files.length(); i++) {
                // Entries that are not JSON objects give null here and are left out of the list.
                final JSONObject fileDesc = files.optJSONObject(i);
                if (null != fileDesc) {
                    list.add(fileDesc);
                }
            }
        }
        return list;
    }

    //---------------------------------------------------------------------
    public void writeRecentFileList(ApplicationType type, List<JSONObject> list) {
        JSONObject recents = m_settings.optJSONObject("recents");
        // A user with no "recents" yet gets an empty object, so the first write creates the
        // structure.
        if (null == recents) {
            recents = new JSONObject();
            m_settings.put("recents", recents);
        }
        // Replaces the whole array of that type with the list's entries.
        recents.put(type.getName(), new JSONArray(list));
    }

    //---------------------------------------------------------------------
    /**
     * Removes the entries whose folder_id and id equal those of remove; true when any was removed.
     */
    public boolean removeFileFromList(List<JSONObject> list, JSONObject remove) {
        final String folderId = remove.optString("folder_id", null);
        final String id = remove.optString("id", null);
        // Both id and folder_id must be present in remove and equal; if remove lacks either,
        // nothing matches and the result is false. For example,
        // {"folder_id":"docs","id":"docs/a.docx"} removes only that entry from a list that also
        // holds docs/b.docx.
        return list.removeIf(fileDesc -> (null != id) && id.equals(fileDesc.optString("id", null)) &&
            (null != folderId) && folderId.equals(fileDesc.optString("folder_id", null)));
    }

    //---------------------------------------------------------------------
    public void flush() throws OXException {
        try {
            // Writes the whole settings object, so any other keys read in the constructor are
            // stored again unchanged.
            m_userSettings.write(m_session.getUserId(), m_settings);
        } catch (IOException e) {
            throw AjaxExceptionCodes.IO_ERROR.create(e, e.getMessage());
        }
    }
}
