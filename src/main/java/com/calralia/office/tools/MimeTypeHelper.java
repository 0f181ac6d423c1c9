/*
 * Maps the six template extensions, three OOXML and three ODF, to their mime types, ignoring case.
 * Null or any other extension gives null.
 */
package com.calralia.office.tools;

import java.util.Map;

/**
 * Mime types of office files.
 */
public class MimeTypeHelper {

    /**
     * Map.of builds an immutable map whose get rejects a null key, so the lookup below has to
     * check for null first.
     */
    private static final Map<String, String> TEMPLATE_MIME_TYPES = Map.of(
        "dotx", "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
        "xltx", "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
        "potx", "application/vnd.openxmlformats-officedocument.presentationml.template",
        "ott", "application/vnd.oasis.opendocument.text-template",
        "ots", "application/vnd.oasis.opendocument.spreadsheet-template",
        "otp", "application/vnd.oasis.opendocument.presentation-template");

    //---------------------------------------------------------------------
    /**
     * The mime type of a template file extension, null for other extensions.
     */
    public static String getMimeTypeFromTemplateExtension(String extension) {
        // Lowercasing first lets "DOTX" and "dotx" map the same way.
        return (null != extension) ? TEMPLATE_MIME_TYPES.get(extension.toLowerCase()) : null;
    }
}
