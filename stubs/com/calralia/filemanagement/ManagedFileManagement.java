package com.calralia.filemanagement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host server's managed files: data kept by id in memory while the server runs.
 */
public class ManagedFileManagement {

    private final Map<String, byte[]> m_files = new ConcurrentHashMap<String, byte[]>();

    public void put(String id, byte[] data) {
        m_files.put(id, data);
    }

    /**
     * The data kept under that id, or null when there is none.
     */
    public byte[] get(String id) {
        return m_files.get(id);
    }
}
