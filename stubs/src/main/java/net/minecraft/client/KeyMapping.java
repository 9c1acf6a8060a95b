/* Stand-in for Minecraft's key binding: whether its key is held, written for this project's build. */
package net.minecraft.client;

public class KeyMapping {
    private boolean down;

    public boolean isDown() {
        return down;
    }

    public void setDown(boolean down) {
        this.down = down;
    }
}
