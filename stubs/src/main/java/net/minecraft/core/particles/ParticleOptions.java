/* Stand-in for Minecraft's ParticleOptions, written for this project's build. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
