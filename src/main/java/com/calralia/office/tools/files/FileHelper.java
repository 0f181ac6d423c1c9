package com.calralia.office.tools.files;

import org.apache.commons.io.FilenameUtils;

/**
 * Tools for file names and paths.
 */
public class FileHelper {

    //---------------------------------------------------------------------
    /**
     * The last part of a path with its extension: "word/media/uid1f.png" gives "uid1f.png".
     */
    public static String getBaseName(String path) {
        return FilenameUtils.getName(path);
    }

    //---------------------------------------------------------------------
    /**
     * The same as getBaseName.
     */
    public static String getFileName(String path) {
        return getBaseName(path);
    }

    //---------------------------------------------------------------------
    /**
     * The extension of a name without its dot, "" when it has none.
     */
    public static String getExtension(String name) {
        return FilenameUtils.getExtension(name);
    }
}
