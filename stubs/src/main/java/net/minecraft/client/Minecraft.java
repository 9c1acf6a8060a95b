/* Stand-in for Minecraft's client: the local player, font and options, written for this project's build. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public Player player;
    public final Font font = new Font();
    public final Options options = new Options();

    public static Minecraft getInstance() {
        return INSTANCE;
    }
}
