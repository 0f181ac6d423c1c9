/*
 * Error codes whose create method formats the message from its arguments.
 */
package com.calralia.tools.servlet;

import com.calralia.exception.OXExceptionCode;

/**
 * Stand-in for the host server's AJAX error codes.
 */
public enum AjaxExceptionCodes implements OXExceptionCode {

    INVALID_PARAMETER_VALUE("Invalid value for parameter %s: %s"),
    UNEXPECTED_ERROR("Unexpected error: %s"),
    MISSING_PARAMETER("Missing parameter: %s"),
    IO_ERROR("An I/O error occurred: %s");

    private final String m_messageFormat;

    private AjaxExceptionCodes(String messageFormat) {
        m_messageFormat = messageFormat;
    }

    @Override
    public String getMessageFormat() {
        return m_messageFormat;
    }
}
