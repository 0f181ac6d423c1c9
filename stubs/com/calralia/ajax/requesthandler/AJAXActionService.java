package com.calralia.ajax.requesthandler;

import com.calralia.exception.OXException;
import com.calralia.tools.session.ServerSession;

/**
 * Stand-in for the host server's AJAX action: the dispatcher hands it each request.
 */
public interface AJAXActionService {

    AJAXRequestResult perform(AJAXRequestData requestData, ServerSession session) throws OXException;
}
