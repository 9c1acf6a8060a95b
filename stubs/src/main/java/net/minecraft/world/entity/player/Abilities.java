/* Stand-in for Minecraft's player Abilities, written for this project's build. */
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean instabuild;
}
