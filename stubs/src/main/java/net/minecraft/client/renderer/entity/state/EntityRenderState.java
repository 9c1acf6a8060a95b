/* Stand-in for Minecraft's entity render state, written for this project's build. */
package net.minecraft.client.renderer.entity.state;

public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public int lightCoords = 15728880;
    public int outlineColor;
}
