package com.calralia.office;

/**
 * Thrown by a document filter; its error code tells why the document could not be handled.
 */
public class FilterException extends Exception {

    private static final long serialVersionUID = 1L;

    public enum ErrorCode {
        CRITICAL_ERROR,
        WRONG_PASSWORD,
        UNSUPPORTED_ENCRYPTION_USED,
        COMPLEXITY_TOO_HIGH,
        MEMORY_USAGE_TOO_HIGH
    }

    private final ErrorCode m_errorcode;

    //---------------------------------------------------------------------
    public FilterException(String message, ErrorCode errorcode) {
        super(message);
        m_errorcode = errorcode;
    }

    //---------------------------------------------------------------------
    public ErrorCode getErrorcode() {
        return m_errorcode;
    }
}
