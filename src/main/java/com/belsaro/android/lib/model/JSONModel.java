package com.belsaro.android.lib.model;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.Serializable;

/**
 * Base of the Gson models. toJson() writes the declared (non-static, non-transient) fields of the
 * runtime class, null fields omitted; fromJson() builds a model of the given class from a JSON
 * text or a parsed JSON object. Serializable because models are also stored with the object
 * serializer (AppDataCollection).
 */
public class JSONModel implements Serializable {

    /**
     * A fixed id, so changing this class does not by itself make stored objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    // Gson is thread safe; the default configuration omits nulls
    private static final Gson GSON = new Gson();

    public String toJson() {
        // Uses the runtime class, so a subclass writes its own fields as well.
        return GSON.toJson(this);
    }

    /**
     * @return the model, or null when json is null or empty
     */
    public static <T> T fromJson(String json, Class<T> cls) {
        // Whitespace-only text also gives null. Malformed JSON is not caught: Gson's
        // JsonSyntaxException reaches the caller.
        if (json == null || json.trim().isEmpty()) return null;
        return GSON.fromJson(json, cls);
    }

    /**
     * @return the model, or null when json is null or JSON null
     */
    public static <T> T fromJson(JsonElement json, Class<T> cls) {
        if (json == null || json.isJsonNull()) return null;
        return GSON.fromJson(json, cls);
    }
}
