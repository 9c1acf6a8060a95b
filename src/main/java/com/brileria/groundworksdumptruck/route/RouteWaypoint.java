/*
 * Holds one recorded route point as an immutable record: world position, yaw, pitch and roll,
 * signed speed, bed angle, a dumping flag and a reverse flag. The reverse direction is stored as a
 * flag but is also implied by a speed below -0.005, and both the nine-argument constructor and
 * fromJson fall back on that threshold. toJson and fromJson round-trip the record through a Gson
 * JsonObject with rounded values.
 */
package com.brileria.groundworksdumptruck.route;

import com.google.gson.JsonObject;

import net.minecraft.world.phys.Vec3;

/**
 * Single point of a recorded route: position plus the truck attitude, speed,
 * bed angle and dumping state at that moment.
 */
public record RouteWaypoint(double x, double y, double z, float yaw, float pitch, float roll, float speed, float bedAngle, boolean dumping, boolean reverse) {
    /**
     * Derives the reverse flag from the speed sign, so a speed of -0.01 gives true and -0.004
     * gives false.
     */
    public RouteWaypoint(double x, double y, double z, float yaw, float pitch, float roll, float speed, float bedAngle, boolean dumping) {
        this(x, y, z, yaw, pitch, roll, speed, bedAngle, dumping, speed < -0.005F);
    }

    /**
     * Reports reverse if either the stored flag is set or the speed is below the threshold, so a
     * record built with reverse=false but speed -0.1 still reads as reversing.
     */
    public boolean isReverse() {
        return reverse || speed < -0.005F;
    }

    public Vec3 pos() {
        return new Vec3(x, y, z);
    }

    public double distanceTo(Vec3 p) {
        double dx = x - p.x;
        double dy = y - p.y;
        double dz = z - p.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** Horizontal distance, ignoring height. */
    public double horizontalDistanceTo(Vec3 p) {
        double dx = x - p.x;
        double dz = z - p.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Rounds each value before writing: position and speed to three decimals, angles to two, bed
     * angle to one, so x=12.34567 is stored as 12.346. The written reverse value comes from
     * isReverse, not the raw flag.
     */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("x", Math.round(x * 1000.0D) / 1000.0D);
        json.addProperty("y", Math.round(y * 1000.0D) / 1000.0D);
        json.addProperty("z", Math.round(z * 1000.0D) / 1000.0D);
        json.addProperty("yaw", Math.round(yaw * 100.0F) / 100.0F);
        json.addProperty("pitch", Math.round(pitch * 100.0F) / 100.0F);
        json.addProperty("roll", Math.round(roll * 100.0F) / 100.0F);
        json.addProperty("speed", Math.round(speed * 1000.0F) / 1000.0F);
        json.addProperty("bedAngle", Math.round(bedAngle * 10.0F) / 10.0F);
        json.addProperty("dumping", dumping);
        json.addProperty("reverse", isReverse());
        return json;
    }

    /**
     * Only x, y, z and yaw are read without a presence check and must exist; pitch, roll, speed
     * and bedAngle default to 0, and dumping defaults to false. A missing reverse key falls back
     * to the speed sign.
     */
    public static RouteWaypoint fromJson(JsonObject json) {
        float speed = json.has("speed") ? json.get("speed").getAsFloat() : 0.0F;
        boolean reverse = json.has("reverse") ? json.get("reverse").getAsBoolean() : speed < -0.005F;
        return new RouteWaypoint(json.get("x").getAsDouble(), json.get("y").getAsDouble(), json.get("z").getAsDouble(),
                json.get("yaw").getAsFloat(), json.has("pitch") ? json.get("pitch").getAsFloat() : 0.0F,
                json.has("roll") ? json.get("roll").getAsFloat() : 0.0F, speed,
                json.has("bedAngle") ? json.get("bedAngle").getAsFloat() : 0.0F,
                json.has("dumping") && json.get("dumping").getAsBoolean(), reverse);
    }
}
