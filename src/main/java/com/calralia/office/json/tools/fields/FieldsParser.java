/*
 * Declares one no-argument method that returns a string-keyed map of values and may throw any
 * exception.
 */
package com.calralia.office.json.tools.fields;

import java.util.Map;

public interface FieldsParser {
    public Map<String, Object> getFields() throws Exception;
}
