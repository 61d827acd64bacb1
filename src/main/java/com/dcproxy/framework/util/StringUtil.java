/*
 * Wraps org.json parsing so malformed text yields an empty JSONObject instead of an exception,
 * letting callers use opt getters without a try.
 */
package com.dcproxy.framework.util;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtil {
    /** Parses a JSON object, such as {msg:'...'}; text that is not one gives an empty object. */
    public static JSONObject toJSON(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
