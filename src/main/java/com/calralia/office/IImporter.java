package com.calralia.office;

import com.calralia.session.Session;

import java.io.InputStream;

import org.json.JSONObject;

/**
 * A document import filter: it reads a document and answers its operations as
 * {"operations": [...]}.
 */
public interface IImporter {

    JSONObject createOperations(Session session, InputStream inputStream, DocumentProperties documentProperties) throws FilterException;
}
