/* Stand-in for NeoForge's payload context: the player who sent the payload, written for this project's build. */
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

@FunctionalInterface
public interface IPayloadContext {
    Player player();
}
