/* Stand-in for Minecraft's mesh definition, written for this project's build. */
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public final class MeshDefinition {
    private final PartDefinition root = new PartDefinition("root", 0, PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
