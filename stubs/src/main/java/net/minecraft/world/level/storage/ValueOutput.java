/* Stand-in for Minecraft's ValueOutput, writing into a JSON object, written for this project's build. */
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

public final class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }

    public void putInt(String key, int value) {
        json.addProperty(key, value);
    }

    public void putFloat(String key, float value) {
        json.addProperty(key, value);
    }

    public void putDouble(String key, double value) {
        json.addProperty(key, value);
    }

    public void putBoolean(String key, boolean value) {
        json.addProperty(key, value);
    }
}
