package com.calralia.java;

/**
 * Stand-in for the host server's string tools.
 */
public final class Strings {

    /**
     * True for null, "" and a string of white space only.
     */
    public static boolean isEmpty(String string) {
        return (null == string) || string.trim().isEmpty();
    }
}
