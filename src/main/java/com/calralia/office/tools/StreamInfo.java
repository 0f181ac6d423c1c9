package com.calralia.office.tools;

import com.calralia.file.storage.IDBasedFileAccess;

import java.io.IOException;
import java.io.InputStream;

/**
 * A document stream with the storage access it was read through.
 */
public class StreamInfo {

    private final InputStream       m_documentStream;
    private final IDBasedFileAccess m_fileAccess;

    //---------------------------------------------------------------------
    public StreamInfo(InputStream documentStream, IDBasedFileAccess fileAccess) {
        m_documentStream = documentStream;
        m_fileAccess = fileAccess;
    }

    //---------------------------------------------------------------------
    /**
     * The document's stream, null when the file can't be read.
     */
    public InputStream getDocumentStream() {
        return m_documentStream;
    }

    //---------------------------------------------------------------------
    /**
     * Closes the storage access.
     */
    public void close() throws IOException {
        if (null != m_fileAccess) {
            m_fileAccess.close();
        }
    }
}
