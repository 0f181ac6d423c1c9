package com.calralia.tools.encoding;

/**
 * Stand-in for the host server's Base64 tool, handing on to java.util.Base64.
 */
public final class Base64 {

    /**
     * The decoded bytes, or null when the input is not Base64.
     */
    public static byte[] decode(String base64) {
        try {
            return java.util.Base64.getDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
