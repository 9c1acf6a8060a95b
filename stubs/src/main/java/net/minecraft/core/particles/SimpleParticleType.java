/* Stand-in for Minecraft's SimpleParticleType, written for this project's build. */
package net.minecraft.core.particles;

public record SimpleParticleType(String name) implements ParticleOptions {
    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
