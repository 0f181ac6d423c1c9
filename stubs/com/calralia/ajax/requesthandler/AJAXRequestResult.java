package com.calralia.ajax.requesthandler;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host server's AJAX result: the result object, its format, how long a client may
 * cache it and extra response headers.
 */
public class AJAXRequestResult {

    private Object m_resultObject;
    private String m_format;
    private long m_expires = -1;
    private final Map<String, String> m_headers = new LinkedHashMap<String, String>();

    public AJAXRequestResult() {
        this(null);
    }

    public AJAXRequestResult(Object resultObject) {
        this(resultObject, "json");
    }

    public AJAXRequestResult(Object resultObject, String format) {
        m_resultObject = resultObject;
        m_format = format;
    }

    public void setResultObject(Object resultObject, String format) {
        m_resultObject = resultObject;
        m_format = format;
    }

    public void setFormat(String format) {
        m_format = format;
    }

    /**
     * @param expires milliseconds from now, -1 for none
     */
    public void setExpires(long expires) {
        m_expires = expires;
    }

    public void setHeader(String name, String value) {
        m_headers.put(name, value);
    }

    public Object getResultObject() {
        return m_resultObject;
    }

    public String getFormat() {
        return m_format;
    }

    public long getExpires() {
        return m_expires;
    }

    public Map<String, String> getHeaders() {
        return m_headers;
    }
}
