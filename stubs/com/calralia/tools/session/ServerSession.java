package com.calralia.tools.session;

import com.calralia.groupware.ldap.User;
import com.calralia.session.Session;

/**
 * Stand-in for the host server's session as the AJAX dispatcher hands it on: a session with its
 * user.
 */
public class ServerSession extends Session {

    private final User m_user;

    public ServerSession(User user) {
        super(user.getId());
        m_user = user;
    }

    public User getUser() {
        return m_user;
    }
}
