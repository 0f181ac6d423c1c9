package com.calralia.groupware.ldap;

/**
 * Stand-in for the host server's user: its id and preferred language ("de_DE").
 */
public class User {

    private final int m_id;
    private final String m_preferredLanguage;

    public User(int id, String preferredLanguage) {
        m_id = id;
        m_preferredLanguage = preferredLanguage;
    }

    public int getId() {
        return m_id;
    }

    public String getPreferredLanguage() {
        return m_preferredLanguage;
    }
}
