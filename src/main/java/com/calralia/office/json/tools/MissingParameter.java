package com.calralia.office.json.tools;

import com.calralia.ajax.requesthandler.AJAXRequestData;

import org.apache.commons.lang.Validate;

public class MissingParameter {

    /**
     * Looks for missing parameter in a list of parameter names an request data.
     *
     * @param request the request
     * @param mandatoryParameterNames the names of all parameters that must be
     *        present in the request data.
     * @return <code>null</code> if all parameter can be found otherwise the
     *         first found missing parameter
     */
    public static final String hasMissing(AJAXRequestData request, String...mandatoryParameterNames) {
        // A null request or null name array throws IllegalArgumentException instead of returning a
        // name.
        Validate.notNull(request);
        Validate.notNull(mandatoryParameterNames);

        String missing = null;
    	// Checked in the given order, so the first absent name is reported; an empty-string value
    	// counts as present, and no names at all gives null.
    	for (String mandatoryParameter : mandatoryParameterNames) {
    		String value = request.getParameter(mandatoryParameter);
    		if(null == value) {
    			missing = mandatoryParameter;
    			break;
    		}
		}

    	return missing;
    }
}
