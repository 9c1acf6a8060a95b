/* Stand-in for Minecraft's cube list builder: counts the boxes of a part, written for this project's build. */
package net.minecraft.client.model.geom.builders;

public final class CubeListBuilder {
    int cubes;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float width, float height, float depth) {
        cubes++;
        return this;
    }
}
