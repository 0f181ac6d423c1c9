package com.calralia.office.tools.error;

import org.json.JSONObject;

/**
 * The error codes that the office actions answer with, each with its number and description.
 */
public enum ErrorCode {

    NO_ERROR(0, "No error"),
    GENERAL_ARGUMENTS_ERROR(1, "The request has missing or wrong arguments"),
    GENERAL_UNKNOWN_ERROR(2, "An unknown error occurred"),
    LOADDOCUMENT_CANNOT_READ_PASSWORD_PROTECTED_ERROR(10, "The document is password protected and can't be read"),
    LOADDOCUMENT_COMPLEXITY_TOO_HIGH_ERROR(11, "The document is too complex to be loaded");

    private final int m_code;
    private final String m_description;

    //---------------------------------------------------------------------
    private ErrorCode(int code, String description) {
        m_code = code;
        m_description = description;
    }

    //---------------------------------------------------------------------
    /**
     * The code as JSON: {"errorCode": number, "error": name, "errorDescription": description}.
     */
    public JSONObject getAsJSONResultObject() {
        return new JSONObject().put("errorCode", m_code).put("error", name()).put("errorDescription", m_description);
    }
}
