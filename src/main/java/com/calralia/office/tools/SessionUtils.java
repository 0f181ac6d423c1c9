package com.calralia.office.tools;

import com.calralia.groupware.ldap.User;
import com.calralia.server.ServiceLookup;
import com.calralia.session.Session;
import com.calralia.tools.session.ServerSession;

/**
 * Tools for sessions.
 */
public class SessionUtils {

    //---------------------------------------------------------------------
    /**
     * The session's user; null for a session that carries none.
     */
    public static User getUserInfo(Session session, ServiceLookup services) {
        return (session instanceof ServerSession) ? ((ServerSession)session).getUser() : null;
    }
}
