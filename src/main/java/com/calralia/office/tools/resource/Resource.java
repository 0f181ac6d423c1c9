package com.calralia.office.tools.resource;

import com.calralia.filemanagement.ManagedFileManagement;
import com.calralia.server.ServiceLookup;

import java.util.zip.CRC32;

/**
 * Resource data of a document, such as an image, known by its uid: the CRC32 of the data, which a
 * resource name "uid&lt;hex&gt;[.ext]" carries as a hex number.
 */
public class Resource {

    private static final String MANAGED_ID_PREFIX = "office-resource-";

    private final byte[] m_buffer;
    private final long   m_uid;

    //---------------------------------------------------------------------
    public Resource(byte[] buffer) {
        final CRC32 crc32 = new CRC32();
        crc32.update(buffer);
        m_buffer = buffer;
        m_uid = crc32.getValue();
    }

    //---------------------------------------------------------------------
    public byte[] getBuffer() {
        return m_buffer;
    }

    //---------------------------------------------------------------------
    public long getUID() {
        return m_uid;
    }

    //---------------------------------------------------------------------
    /**
     * The uid of a resource name "uid&lt;hex&gt;[.ext]", 0 for other names.
     */
    public static long getUIDFromResourceName(String resourceName) {
        if ((null == resourceName) || !resourceName.startsWith("uid")) {
            return 0;
        }
        final int dot = resourceName.indexOf('.');
        try {
            return Long.parseLong(resourceName.substring(3, (dot > -1) ? dot : resourceName.length()), 16);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    //---------------------------------------------------------------------
    /**
     * The id the resource is kept under in the managed files.
     */
    public static String getManagedIdFromUID(long uid) {
        return MANAGED_ID_PREFIX + Long.toHexString(uid);
    }

    //---------------------------------------------------------------------
    /**
     * The resource read back from the managed files, null when none is kept under that id.
     */
    public static Resource createFrom(ServiceLookup services, String managedId) {
        final ManagedFileManagement managedFiles = services.getService(ManagedFileManagement.class);
        final byte[] buffer = (null != managedFiles) ? managedFiles.get(managedId) : null;
        return (null != buffer) ? new Resource(buffer) : null;
    }
}
