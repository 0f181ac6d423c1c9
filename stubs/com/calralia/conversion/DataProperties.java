package com.calralia.conversion;

import java.util.HashMap;

/**
 * Stand-in for the host server's conversion properties: string values by name.
 */
public class DataProperties extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public DataProperties(int initialCapacity) {
        super(initialCapacity);
    }
}
