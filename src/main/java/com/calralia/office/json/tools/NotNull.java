/*
 * Returns the first non-null argument, or the last argument when all the earlier ones are null.
 */
package com.calralia.office.json.tools;

public final class NotNull {

    public static final <T> T get(T p, T d) {
        return (p != null) ? p : d;
    }

    public static final <T> T get(T p, T n, T d) {
        T tmp = get(p, n);
        return (tmp != null) ? tmp : d;
    }
}
