package com.calralia.conversion;

import java.io.InputStream;

/**
 * Stand-in for the host server's conversion input: a stream with its properties.
 */
public class SimpleData {

    private final InputStream m_data;
    private final DataProperties m_dataProperties;

    public SimpleData(InputStream data, DataProperties dataProperties) {
        m_data = data;
        m_dataProperties = dataProperties;
    }

    public InputStream getData() {
        return m_data;
    }

    public DataProperties getDataProperties() {
        return m_dataProperties;
    }
}
