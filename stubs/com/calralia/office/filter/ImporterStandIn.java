package com.calralia.office.filter;

import com.calralia.office.DocumentProperties;
import com.calralia.office.FilterException;
import com.calralia.office.IImporter;
import com.calralia.session.Session;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shared base of the import filter stand-ins: real document filters would outgrow all their
 * callers, so this one reads the document and answers a single operation that carries its filter
 * and byte count; it does not parse the format.
 */
public abstract class ImporterStandIn implements IImporter {

    @Override
    public JSONObject createOperations(Session session, InputStream inputStream, DocumentProperties documentProperties) throws FilterException {
        try {
            final int size = inputStream.readAllBytes().length;
            final JSONObject operation = new JSONObject().put("name", "importDocument").put("filter", getClass().getPackage().getName()).put("size", size);
            return new JSONObject().put("operations", new JSONArray().put(operation));
        } catch (IOException e) {
            throw new FilterException(e.getMessage(), FilterException.ErrorCode.CRITICAL_ERROR);
        }
    }
}
