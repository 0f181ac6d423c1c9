package com.calralia.office.tools.message;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Tools for document operations, kept as {"operations": [...]}.
 */
public class OperationHelper {

    //---------------------------------------------------------------------
    /**
     * Appends the operations of source to those of target.
     */
    public static void appendJSON(JSONObject target, JSONObject source) {
        final JSONArray sourceOperations = source.optJSONArray("operations");
        if (null != sourceOperations) {
            if (!target.has("operations")) {
                target.put("operations", new JSONArray());
            }
            target.getJSONArray("operations").putAll(sourceOperations);
        }
    }
}
