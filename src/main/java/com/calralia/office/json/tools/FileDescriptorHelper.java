/*
 * Compares two JSON file descriptors on a given list of property names and reports whether any of
 * them differ.
 */
package com.calralia.office.json.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class FileDescriptorHelper {

    //---------------------------------------------------------------------
	public static boolean containsChanges(JSONObject fileDesc1, JSONObject fileDesc2, String[] checkProps) {
		boolean result = false;
		if(null != checkProps && null != fileDesc1 && null != fileDesc2) {
	        try {
		        for (String prop : checkProps) {
		            Object valOne = fileDesc1.opt(prop);
		            Object valTwo = fileDesc2.opt(prop);
		            // Equality is null-safe and a property absent from both counts as unchanged.
		            // For example, title "a" against no title counts as a change and stops the
		            // loop.
		            if((null != valOne) ? !valOne.equals(valTwo) : (null != valTwo)) {
		                result = true;
		                break;
		            }
				}
		    } catch (JSONException e) {
		        result = false;
            }
		}
		return result;
	}
}
