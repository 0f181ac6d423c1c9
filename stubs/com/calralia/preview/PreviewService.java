/*
 * Reads the whole input, then encodes an all-white JPEG sized from the PreviewWidth and
 * PreviewHeight properties.
 */
package com.calralia.preview;

import com.calralia.conversion.SimpleData;
import com.calralia.exception.OXException;
import com.calralia.session.Session;
import com.calralia.tools.servlet.AjaxExceptionCodes;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host server's preview renderer: it reads the document and draws a blank JPEG
 * of the requested PreviewWidth x PreviewHeight; it renders nothing of the document.
 */
public class PreviewService {

    private static final int DEFAULT_SIZE = 200;

    public PreviewDocument getPreviewFor(SimpleData data, PreviewOutput output, Session session, int pages) throws OXException {
        try {
            data.getData().readAllBytes();
            final BufferedImage image = new BufferedImage(size(data, "PreviewWidth"), size(data, "PreviewHeight"), BufferedImage.TYPE_INT_RGB);
            final Graphics2D graphics = image.createGraphics();
            graphics.setColor(Color.WHITE);
            graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
            graphics.dispose();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpeg", out);
            return new PreviewDocument(new ByteArrayInputStream(out.toByteArray()));
        } catch (IOException e) {
            throw AjaxExceptionCodes.IO_ERROR.create(e, e.getMessage());
        }
    }

    private static int size(SimpleData data, String property) {
        try {
            // A missing, non-numeric or non-positive size falls back to 200; for example "0" gives
            // 200.
            final int size = Integer.parseInt(data.getDataProperties().get(property));
            return (size > 0) ? size : DEFAULT_SIZE;
        } catch (NumberFormatException e) {
            return DEFAULT_SIZE;
        }
    }
}
