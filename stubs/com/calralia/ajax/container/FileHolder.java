package com.calralia.ajax.container;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the host server's file result: a stream with its length, content type and name.
 */
public class FileHolder {

    private final InputStream m_stream;
    private final long m_length;
    private String m_contentType;
    private String m_name;

    public FileHolder(InputStream stream, long length, String contentType, String name) {
        m_stream = stream;
        m_length = length;
        m_contentType = contentType;
        m_name = name;
    }

    public InputStream getStream() {
        return m_stream;
    }

    public long getLength() {
        return m_length;
    }

    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public void close() {
        try {
            m_stream.close();
        } catch (IOException e) {
            /** nothing to be done */
        }
    }
}
