/*
 * The standard dump truck: chassis, cab, headlights, four wheels and a dump bed that tips about
 * its rear hinge, carrying the tailgate and its tail and brake lights. setupAnim rolls the wheels,
 * steers the front pair and tips the bed, and hides the lamp parts while the engine runs, as the
 * renderer draws them full-bright itself.
 */
package com.brileria.groundworksdumptruck.client.model;

import com.brileria.groundworksdumptruck.client.render.DumpTruckRenderState;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class DumpTruckModel extends EntityModel<DumpTruckRenderState> {
    /**
     * The order matters. Indices 0 and 1 are the front pair that setupAnim steers, and even
     * indices are the left side in createBodyLayer.
     */
    private static final String[] WHEELS = {"front_left_wheel", "front_right_wheel", "rear_left_wheel", "rear_right_wheel"};

    private final ModelPart[] wheels = new ModelPart[WHEELS.length];
    private final ModelPart dumpBed;
    private final ModelPart tailgate;
    private final ModelPart headlights;
    private final ModelPart tailLights;
    private final ModelPart brakeLights;

    /**
     * Parts are looked up by the names createBodyLayer gives them. A name changed in one place but
     * not the other fails at getChild. tailgate is a child of dump_bed and the lamps are children
     * of tailgate, so all of them tip with the bed.
     */
    public DumpTruckModel(ModelPart root) {
        super(root);
        for (int i = 0; i < WHEELS.length; i++) {
            wheels[i] = root.getChild(WHEELS[i]);
        }
        this.dumpBed = root.getChild("dump_bed");
        this.tailgate = dumpBed.getChild("tailgate");
        this.headlights = root.getChild("headlights");
        this.tailLights = tailgate.getChild("tail_lights");
        this.brakeLights = tailgate.getChild("brake_lights");
    }

    public ModelPart dumpBed() { return dumpBed; }
    public ModelPart tailgate() { return tailgate; }
    public ModelPart headlights() { return headlights; }
    public ModelPart tailLights() { return tailLights; }
    public ModelPart brakeLights() { return brakeLights; }

    /** Model pixels, negative y up; the front is +z. */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("chassis", CubeListBuilder.create().texOffs(0, 0).addBox(-12, -4, -50, 24, 8, 100), PartPose.ZERO);
        root.addOrReplaceChild("cab", CubeListBuilder.create().texOffs(0, 110).addBox(-18, -30, 24, 36, 26, 22), PartPose.ZERO);
        root.addOrReplaceChild("headlights", CubeListBuilder.create().texOffs(0, 160)
                .addBox(-12, -4, 47, 5, 3, 1).addBox(7, -4, 47, 5, 3, 1), PartPose.ZERO);
        for (int i = 0; i < WHEELS.length; i++) {
            // Example: i = 0 places front_left_wheel at x -18, z 30, and i = 3 places
            // rear_right_wheel at x 18, z -28, both 6 pixels down.
            boolean left = i % 2 == 0;
            root.addOrReplaceChild(WHEELS[i], CubeListBuilder.create().texOffs(130, 110).addBox(-4, -10, -10, 8, 20, 20),
                    PartPose.offset(left ? -18 : 18, 6, i < 2 ? 30 : -28));
        }
        // The bed hinges at its rear lower edge, so a positive angle lifts its front.
        PartDefinition bed = root.addOrReplaceChild("dump_bed", CubeListBuilder.create().texOffs(0, 170)
                .addBox(-20, -22, 0, 40, 2, 74).addBox(-20, -36, 0, 2, 14, 74).addBox(18, -36, 0, 2, 14, 74)
                .addBox(-20, -40, 72, 40, 18, 2), PartPose.offset(0, -4, -52));
        // Relative to the bed's hinge, the tailgate sits at the bed's rear end (z 0). Its box
        // hangs 14 pixels down from y -36, matching the span of the side walls, -36 to -22.
        PartDefinition tailgate = bed.addOrReplaceChild("tailgate", CubeListBuilder.create().texOffs(130, 150)
                .addBox(-20, 0, -2, 40, 14, 2), PartPose.offset(0, -36, 0));
        tailgate.addOrReplaceChild("tail_lights", CubeListBuilder.create().texOffs(0, 250)
                .addBox(-16, 10, -3, 4, 2, 1).addBox(12, 10, -3, 4, 2, 1), PartPose.ZERO);
        tailgate.addOrReplaceChild("brake_lights", CubeListBuilder.create().texOffs(12, 250)
                .addBox(-16, 7, -3, 4, 2, 1).addBox(12, 7, -3, 4, 2, 1), PartPose.ZERO);
        // Every texOffs region must fit in this 256 by 256 texture. For example, a lamp box 4x2x1
        // at (0, 250) uses the rows 250 to 253.
        return LayerDefinition.create(mesh, 256, 256);
    }

    @Override
    public void setupAnim(DumpTruckRenderState state) {
        // The state stores angles in degrees, while ModelPart rotations are in radians. Every
        // wheel rolls about x by the same angle.
        float wheelRad = (float) Math.toRadians(-state.wheelRotation);
        for (ModelPart wheel : wheels) {
            wheel.xRot = wheelRad;
        }
        // Only the front pair turns, and both turn by the same steerAngle.
        wheels[0].yRot = wheels[1].yRot = (float) Math.toRadians(state.steerAngle);
        // The entity clamps bedAngle from 0 to its maximum, which is 50 for the standard truck, so
        // the bed never tips below flat.
        dumpBed.xRot = (float) Math.toRadians(state.bedAngle);
        headlights.visible = !state.engineRunning;
        tailLights.visible = !state.engineRunning;
        // This part is hidden in every state, unlike the other lamps; state.braking is not read
        // here.
        brakeLights.visible = false;
    }
}
