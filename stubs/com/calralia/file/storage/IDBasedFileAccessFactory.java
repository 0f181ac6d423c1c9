package com.calralia.file.storage;

import java.io.File;

/**
 * Stand-in for the host server's file storage: files under &lt;data&gt;/files/&lt;folder id&gt;/&lt;file name&gt;,
 * each request working through an access of its own.
 */
public class IDBasedFileAccessFactory {

    private final File m_root;

    public IDBasedFileAccessFactory(File root) {
        m_root = root;
    }

    public IDBasedFileAccess createAccess() {
        return new IDBasedFileAccess(m_root);
    }
}
