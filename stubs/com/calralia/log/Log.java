package com.calralia.log;

/**
 * Stand-in for the host server's logging: hands on to commons-logging.
 */
public final class Log {

    public static org.apache.commons.logging.Log loggerFor(Class<?> clazz) {
        return org.apache.commons.logging.LogFactory.getLog(clazz);
    }
}
