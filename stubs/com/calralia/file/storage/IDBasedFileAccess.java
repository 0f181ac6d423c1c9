package com.calralia.file.storage;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host server's per-request file access. A file's id is "&lt;folder id&gt;/&lt;file name&gt;";
 * this storage keeps one version of each file. Closed after use; a closed access answers nothing.
 */
public class IDBasedFileAccess implements Closeable {

    private final File m_root;
    private boolean m_closed = false;

    IDBasedFileAccess(File root) {
        m_root = root;
    }

    /**
     * The document's content, or null when there is no such file; every version reads the one kept.
     */
    public InputStream getDocument(String id, String version) throws IOException {
        final File file = getFile(id);
        return (null != file) ? new FileInputStream(file) : null;
    }

    /**
     * The folder id of the file, or null when there is no such file.
     */
    public String getFolderId(String id) {
        return (null != getFile(id)) ? id.substring(0, id.indexOf('/')) : null;
    }

    /**
     * Renames the file within its folder; the new id, or null when there is no such file or the
     * name is taken.
     */
    public String rename(String id, String newName) {
        final File file = getFile(id);
        final String newId = (null != file) ? getFolderId(id) + "/" + newName : null;
        if ((null == newId) || !isValid(newId) || new File(m_root, newId).exists()) {
            return null;
        }
        return file.renameTo(new File(m_root, newId)) ? newId : null;
    }

    @Override
    public void close() {
        m_closed = true;
    }

    private File getFile(String id) {
        final File file = (!m_closed && isValid(id)) ? new File(m_root, id) : null;
        return ((null != file) && file.isFile()) ? file : null;
    }

    private static boolean isValid(String id) {
        final String[] parts = (null != id) ? id.split("/", -1) : new String[0];
        return (parts.length == 2) && !parts[0].isEmpty() && !parts[0].startsWith(".") && !parts[1].isEmpty() && !parts[1].startsWith(".");
    }
}
