package com.calralia.ajax.container;

import java.io.ByteArrayInputStream;

/**
 * Stand-in for the host server's file result over bytes in memory.
 */
public class ByteArrayFileHolder extends FileHolder {

    public ByteArrayFileHolder(byte[] bytes) {
        super(new ByteArrayInputStream(bytes), bytes.length, "application/octet-stream", null);
    }
}
