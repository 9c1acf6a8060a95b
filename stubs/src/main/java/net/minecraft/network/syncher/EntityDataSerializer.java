/* Stand-in for Minecraft's synced-value serializer (a type marker here: the stand-in has no wire), written for this project's build. */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
