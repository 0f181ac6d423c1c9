package com.calralia.ajax.requesthandler;

/**
 * Stand-in for the host server's factory of a module's AJAX actions.
 */
public interface AJAXActionServiceFactory {

    /**
     * The action of that name, or null when the module has none.
     */
    AJAXActionService createActionService(String action);
}
