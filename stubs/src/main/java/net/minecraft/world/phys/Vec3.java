/* Stand-in for Minecraft's immutable double vector, written for this project's build. */
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0D, 0.0D, 0.0D);
    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 add(Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 subtract(Vec3 other) {
        return add(-other.x, -other.y, -other.z);
    }

    public Vec3 scale(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double dot(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public double lengthSqr() {
        return dot(this);
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    public double horizontalDistanceSqr() {
        return x * x + z * z;
    }

    public double horizontalDistance() {
        return Math.sqrt(horizontalDistanceSqr());
    }

    public Vec3 normalize() {
        double length = length();
        return length < 1.0E-5D ? ZERO : scale(1.0D / length);
    }

    public double distanceToSqr(Vec3 other) {
        return subtract(other).lengthSqr();
    }

    public double distanceTo(Vec3 other) {
        return Math.sqrt(distanceToSqr(other));
    }

    @Override
    public boolean equals(Object other) {
        // Uses ==, so NaN is never equal and 0.0 equals -0.0; Minecraft's Vec3 uses
        // Double.compare, the reverse in both.
        return other instanceof Vec3 v && v.x == x && v.y == y && v.z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 961 + Double.hashCode(y) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        // Rounds to two decimals; Minecraft's Vec3 prints the full values.
        return String.format("(%.2f, %.2f, %.2f)", x, y, z);
    }
}
