package com.calralia.documentconverter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the host server's document converter, a renderer: a "graphic" job reads its
 * InputStream and answers a blank PNG, without rendering the graphic; other jobs answer null.
 */
public class GraphicConverter implements IDocumentConverter {

    private static final int SIZE = 100;

    @Override
    public InputStream convert(String jobType, HashMap<String, Object> jobProperties, HashMap<String, Object> resultProperties) {
        if (!"graphic".equals(jobType) || !(jobProperties.get("InputStream") instanceof InputStream)) {
            return null;
        }
        try {
            ((InputStream) jobProperties.get("InputStream")).readAllBytes();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB), "png", out);
            resultProperties.put("MimeType", "image/png");
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            return null;
        }
    }
}
