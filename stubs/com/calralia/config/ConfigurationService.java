package com.calralia.config;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

/**
 * Stand-in for the host server's configuration: the properties of &lt;data&gt;/server.properties, none
 * when that file is missing.
 */
public class ConfigurationService {

    private final Properties m_properties = new Properties();

    public ConfigurationService(File propertiesFile) throws IOException {
        if (propertiesFile.isFile()) {
            try (Reader reader = new FileReader(propertiesFile)) {
                m_properties.load(reader);
            }
        }
    }

    public String getProperty(String name, String defaultValue) {
        return m_properties.getProperty(name, defaultValue);
    }
}
