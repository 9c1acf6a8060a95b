/* Stand-in for Minecraft's synced-value serializers, written for this project's build. */
package net.minecraft.network.syncher;

/**
 * These are empty markers here, while Minecraft's serializers carry network codecs.
 */
public final class EntityDataSerializers {
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>() { };
    public static final EntityDataSerializer<String> STRING = new EntityDataSerializer<>() { };

    private EntityDataSerializers() {
    }
}
