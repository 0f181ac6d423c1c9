package com.calralia.preview;

import java.io.InputStream;

/**
 * Stand-in for the host server's preview of a document: its thumbnail image.
 */
public class PreviewDocument {

    private final InputStream m_thumbnail;

    public PreviewDocument(InputStream thumbnail) {
        m_thumbnail = thumbnail;
    }

    public InputStream getThumbnail() {
        return m_thumbnail;
    }
}
