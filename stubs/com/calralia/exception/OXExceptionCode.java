package com.calralia.exception;

/**
 * Stand-in for the host server's error codes: each formats its message from the arguments given to
 * create.
 */
public interface OXExceptionCode {

    /**
     * The message format, with %s for each argument.
     */
    String getMessageFormat();

    default OXException create(Object... args) {
        return create(null, args);
    }

    default OXException create(Throwable cause, Object... args) {
        return new OXException(String.format(getMessageFormat(), args), cause);
    }
}
