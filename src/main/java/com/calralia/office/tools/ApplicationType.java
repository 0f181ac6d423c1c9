package com.calralia.office.tools;

/**
 * The office applications, each with the name clients use for it.
 */
public enum ApplicationType {

    APP_NONE(""),
    APP_TEXT("text"),
    APP_SPREADSHEET("spreadsheet"),
    APP_PRESENTATION("presentation");

    private final String m_name;

    //---------------------------------------------------------------------
    private ApplicationType(String name) {
        m_name = name;
    }

    //---------------------------------------------------------------------
    public String getName() {
        return m_name;
    }

    //---------------------------------------------------------------------
    /**
     * The type named "text", "spreadsheet" or "presentation"; APP_NONE for anything else.
     */
    public static ApplicationType stringToEnum(String name) {
        for (ApplicationType type : values()) {
            if ((type != APP_NONE) && type.m_name.equals(name)) {
                return type;
            }
        }
        return APP_NONE;
    }
}
