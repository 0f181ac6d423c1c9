package com.calralia.exception;

/**
 * Stand-in for the host server's checked exception, made by the create methods of its error codes.
 */
public class OXException extends Exception {

    private static final long serialVersionUID = 1L;

    public OXException(String message, Throwable cause) {
        super(message, cause);
    }
}
