package com.calralia.session;

/**
 * Stand-in for the host server's session: the id of the signed-in user.
 */
public class Session {

    private final int m_userId;

    public Session(int userId) {
        m_userId = userId;
    }

    public int getUserId() {
        return m_userId;
    }
}
