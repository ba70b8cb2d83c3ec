package com.belsaro.mdc.android.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;

/**
 * Null-safe helpers for Gson trees.
 */
public final class JSonUtil {

    private JSonUtil() {
    }

    /**
     * @return the string value of the key, or "" when the object is null, the key is absent or
     * its value is null or not a primitive
     */
    public static String getAsString(JsonObject data, String key) {
        if (data == null || key == null) return "";
        JsonElement e = data.get(key);
        // JsonNull, arrays and objects are not primitives. Numbers and booleans come back as text,
        // e.g. 5 as "5".
        if (e == null || !e.isJsonPrimitive()) return "";
        return e.getAsString();
    }

    /** @return the map as a JSON object ({"key": "value", ...}), or null for a null map */
    public static JsonElement toJsonElement(HashMap<String, String> map) {
        if (map == null) return null;
        // Every value becomes a JSON string, since the map only holds strings.
        return new Gson().toJsonTree(map);
    }
}
