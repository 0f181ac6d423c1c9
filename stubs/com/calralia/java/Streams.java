/*
 * Thin wrappers over plain JDK stream calls.
 */
package com.calralia.java;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host server's stream tools.
 */
public final class Streams {

    public static byte[] stream2bytes(InputStream stream) throws IOException {
        return stream.readAllBytes();
    }

    public static ByteArrayInputStream newByteArrayInputStream(byte[] bytes) {
        return new ByteArrayInputStream(bytes);
    }
}
