package com.calralia.documentconverter;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Stand-in for the host server's document converter service.
 */
public interface IDocumentConverter {

    /**
     * The converted data, or null when the job can't be done; resultProperties receives its
     * "MimeType".
     */
    InputStream convert(String jobType, HashMap<String, Object> jobProperties, HashMap<String, Object> resultProperties);
}
