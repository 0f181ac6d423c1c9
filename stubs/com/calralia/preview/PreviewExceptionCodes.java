/*
 * One error code, whose message formats a single argument.
 */
package com.calralia.preview;

import com.calralia.exception.OXExceptionCode;

/**
 * Stand-in for the host server's preview error codes.
 */
public enum PreviewExceptionCodes implements OXExceptionCode {

    THUMBNAIL_NOT_AVAILABLE("No thumbnail available: %s");

    private final String m_messageFormat;

    private PreviewExceptionCodes(String messageFormat) {
        m_messageFormat = messageFormat;
    }

    @Override
    public String getMessageFormat() {
        return m_messageFormat;
    }
}
