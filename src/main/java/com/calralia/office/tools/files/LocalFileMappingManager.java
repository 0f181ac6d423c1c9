package com.calralia.office.tools.files;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps each file of a local folder, such as the global template folder, to the id
 * "template:&lt;file name&gt;". The folder is read once, when the manager is made.
 */
public class LocalFileMappingManager {

    private final Map<String, String> m_idToPath = new HashMap<String, String>();

    //---------------------------------------------------------------------
    /**
     * @param folder the folder's path; null or a missing folder maps nothing
     */
    public LocalFileMappingManager(String folder) {
        final File[] files = (null != folder) ? new File(folder).listFiles(File::isFile) : null;
        if (null != files) {
            for (File file : files) {
                m_idToPath.put("template:" + file.getName(), file.getAbsolutePath());
            }
        }
    }

    //---------------------------------------------------------------------
    /**
     * The path of the file with that id, null when none has it.
     */
    public String getPathFromId(String id) {
        return m_idToPath.get(id);
    }

    //---------------------------------------------------------------------
    /**
     * A stream over the file with that id, null when none has it or it can't be read.
     */
    public InputStream getInputStreamFromID(String id) {
        final String path = getPathFromId(id);
        try {
            return (null != path) ? new FileInputStream(path) : null;
        } catch (IOException e) {
            return null;
        }
    }
}
