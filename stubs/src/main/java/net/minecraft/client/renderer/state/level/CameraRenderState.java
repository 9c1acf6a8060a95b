/* Stand-in for Minecraft's camera render state, written for this project's build. */
package net.minecraft.client.renderer.state.level;

public class CameraRenderState {
}
