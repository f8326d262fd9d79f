package com.dordafen.airportinfo;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The string under key, or "" when the key is missing.
     */
    public static String getString(JSONObject json, String key) {
        return json.optString(key, "");
    }
}
