/* Stand-in for Minecraft's sound categories, written for this project's build. */
package net.minecraft.sounds;

public enum SoundSource {
    NEUTRAL
}
