package com.calralia.office.tools;

import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;
import com.calralia.settings.UserSettings;

import java.io.IOException;

/**
 * Reads values of the user's office settings.
 */
public class ConfigurationHelper {

    //---------------------------------------------------------------------
    /**
     * The integer at the path of the user's settings ("//module/documentImageSize" is
     * settings.module.documentImageSize), else the default.
     */
    public static int getIntegerOfficeConfigurationValue(ServiceLookup services, Session session, String path, int defaultValue) {
        try {
            final Object value = services.getService(UserSettings.class).read(session.getUserId()).optQuery(path.replaceFirst("^/+", "/"));
            return (value instanceof Number) ? ((Number)value).intValue() : defaultValue;
        } catch (IOException e) {
            return defaultValue;
        }
    }
}
