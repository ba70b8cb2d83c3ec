/*
 * Turns a JSON object into a geometry by reading its "type" member and handing the same object
 * back to the Gson context, which builds either a Point or a PolygonGeometry.
 */
package com.quadarix.mapssdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

final class GeometryDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        JsonObject jsonObj = json.getAsJsonObject();

        JsonElement typeElm = jsonObj.get("type");
        if (typeElm != null) {
            String typeStr = typeElm.getAsString();

            switch (typeStr) {
                case "Point":
                    return context.deserialize(jsonObj, Point.class);
                case "Polygon":
                    return context.deserialize(jsonObj, PolygonGeometry.class);
            }
        }

        // Reached when "type" is absent or names any other geometry, so the caller gets null
        // instead of an exception.
        return null;
    }
}
