package com.calralia.office;

import org.json.JSONObject;

/**
 * The properties an import filter is handed and may fill in, such as "UserLanguage" and
 * "UniqueDocumentIdentifier".
 */
public class DocumentProperties extends JSONObject {
}
