/* Stand-in for Minecraft's ValueInput, reading from a JSON object, written for this project's build. */
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    private JsonElement primitive(String key) {
        JsonElement element = json.get(key);
        return element != null && element.isJsonPrimitive() ? element : null;
    }

    public String getStringOr(String key, String fallback) {
        JsonElement element = primitive(key);
        // Numbers and booleans come back as their text here; Minecraft's stored data gives the
        // fallback for a value that is not a string.
        return element != null ? element.getAsString() : fallback;
    }

    public int getIntOr(String key, int fallback) {
        JsonElement element = primitive(key);
        return element != null && element.getAsJsonPrimitive().isNumber() ? element.getAsInt() : fallback;
    }

    public float getFloatOr(String key, float fallback) {
        JsonElement element = primitive(key);
        return element != null && element.getAsJsonPrimitive().isNumber() ? element.getAsFloat() : fallback;
    }

    public double getDoubleOr(String key, double fallback) {
        JsonElement element = primitive(key);
        return element != null && element.getAsJsonPrimitive().isNumber() ? element.getAsDouble() : fallback;
    }

    public boolean getBooleanOr(String key, boolean fallback) {
        JsonElement element = primitive(key);
        return element != null && element.getAsJsonPrimitive().isBoolean() ? element.getAsBoolean() : fallback;
    }
}
