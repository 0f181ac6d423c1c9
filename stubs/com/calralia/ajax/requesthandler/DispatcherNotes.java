package com.calralia.ajax.requesthandler;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for the host server's notes to its AJAX dispatcher on an action class.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DispatcherNotes {

    String defaultFormat() default "json";

    boolean allowPublicSession() default false;
}
