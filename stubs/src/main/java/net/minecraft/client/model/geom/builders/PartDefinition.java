/* Stand-in for Minecraft's part definition tree, written for this project's build. */
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public final class PartDefinition {
    private final String name;
    private final int cubes;
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(String name, int cubes, PartPose pose) {
        this.name = name;
        this.cubes = cubes;
        this.pose = pose;
    }

    public PartDefinition addOrReplaceChild(String childName, CubeListBuilder cubes, PartPose childPose) {
        PartDefinition child = new PartDefinition(childName, cubes.cubes, childPose);
        // Replacing a child here drops that child's own children; Minecraft carries the old
        // child's children over to the new one.
        children.put(childName, child);
        return child;
    }

    ModelPart bake() {
        Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((childName, child) -> baked.put(childName, child.bake()));
        return new ModelPart(name, cubes, baked, pose);
    }
}
