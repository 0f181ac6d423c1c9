package com.calralia.ajax.requesthandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host server's AJAX request: its parameters by name.
 */
public class AJAXRequestData {

    private final Map<String, String> m_parameters = new HashMap<String, String>();

    public String getParameter(String name) {
        return m_parameters.get(name);
    }

    public void putParameter(String name, String value) {
        m_parameters.put(name, value);
    }
}
