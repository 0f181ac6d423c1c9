package com.calralia.server;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host server's service lookup: the services this module asks for, registered by
 * class in a map.
 */
public class ServiceLookup {

    private final Map<Class<?>, Object> m_services = new HashMap<Class<?>, Object>();

    public <S> void register(Class<S> clazz, S service) {
        m_services.put(clazz, service);
    }

    /**
     * The registered instance, or null when no service is registered under that class.
     */
    @SuppressWarnings("unchecked")
    public <S> S getService(Class<? extends S> clazz) {
        return (S) m_services.get(clazz);
    }
}
