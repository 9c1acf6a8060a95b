/* Stand-in for Minecraft's synced-value key, written for this project's build. */
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
