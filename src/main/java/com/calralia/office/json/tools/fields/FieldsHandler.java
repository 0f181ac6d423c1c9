/*
 * Declares one method that takes a JSON array and a string-keyed field map and returns a JSON
 * array.
 */
package com.calralia.office.json.tools.fields;

import java.util.Map;

import org.json.JSONArray;

public interface FieldsHandler {
    public JSONArray getMergeOperations(JSONArray ops, Map<String, Object> fields) throws Exception;
}
