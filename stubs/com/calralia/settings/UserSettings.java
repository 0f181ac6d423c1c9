package com.calralia.settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

/**
 * Stand-in for the host server's user settings storage: each user's settings as one JSON object in
 * &lt;data&gt;/settings/&lt;user id&gt;.json, read and written back whole.
 */
public class UserSettings {

    private final File m_folder;

    public UserSettings(File folder) {
        m_folder = folder;
    }

    /**
     * The user's settings; an empty object when there are none.
     */
    public JSONObject read(int userId) throws IOException {
        final File file = getFile(userId);
        return file.isFile() ? new JSONObject(Files.readString(file.toPath(), StandardCharsets.UTF_8)) : new JSONObject();
    }

    public void write(int userId, JSONObject settings) throws IOException {
        m_folder.mkdirs();
        Files.writeString(getFile(userId).toPath(), settings.toString(2), StandardCharsets.UTF_8);
    }

    private File getFile(int userId) {
        return new File(m_folder, userId + ".json");
    }
}
