package com.calralia.office.tools;

import com.calralia.file.storage.IDBasedFileAccess;
import com.calralia.file.storage.IDBasedFileAccessFactory;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;

/**
 * The storage of a folder. The file storage holds every folder, and a file's id names its folder,
 * so each folder's storage is the file storage itself.
 */
public class StorageHelper {

    private final IDBasedFileAccessFactory m_fileAccessFactory;

    //---------------------------------------------------------------------
    public StorageHelper(ServiceLookup services, Session session, String folderId) {
        m_fileAccessFactory = services.getService(IDBasedFileAccessFactory.class);
    }

    //---------------------------------------------------------------------
    /**
     * A new access to the storage, to be closed after use; null when there is no file storage.
     */
    public IDBasedFileAccess createFileAccess() {
        return (null != m_fileAccessFactory) ? m_fileAccessFactory.createAccess() : null;
    }
}
