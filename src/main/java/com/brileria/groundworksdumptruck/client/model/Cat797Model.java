/*
 * Defines the geometry of a large dump-truck entity model and poses it each frame from a
 * DumpTruckRenderState. The static createBodyLayer builds a part tree on a 1024 by 1024 texture: a
 * chassis with lights, stair and railing, a cab with steering wheel and beacons, six wheels, a
 * pivoting dump bed and a hydraulics group. The constructor pulls the animated parts back out of
 * the baked tree by the same string names, so names on both sides must be changed together.
 * setupAnim then writes wheel spin, steering, bed tilt, ram angles, beacon spin and light
 * visibility onto those cached parts, and holds no state of its own between calls.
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

/**
 * Simplified Caterpillar 797-style off-highway mining truck mesh.
 * The model is constructed at 1/16 Minecraft block scale with a chassis, dump bed,
 * hydraulic rams, rotating haul wheels, and separate headlight/tail/brake/beacon parts
 * for transient visual state.
 */
public class Cat797Model extends EntityModel<DumpTruckRenderState> {
    /**
     * Handles to the parts setupAnim moves, resolved once in the constructor so per-frame posing
     * needs no name lookups; each rear side has an inner and an outer wheel of a dual pair.
     */
    private final ModelPart frontLeftWheel;
    private final ModelPart frontRightWheel;
    private final ModelPart rearLeftInnerWheel;
    private final ModelPart rearLeftOuterWheel;
    private final ModelPart rearRightInnerWheel;
    private final ModelPart rearRightOuterWheel;
    private final ModelPart dumpBed;
    private final ModelPart ramLowerLeft;
    private final ModelPart ramUpperLeft;
    private final ModelPart ramLowerRight;
    private final ModelPart ramUpperRight;
    /**
     * The spinning inner pieces of the two roof beacons; their bases are not kept because only the
     * reflectors turn and blink.
     */
    private final ModelPart beaconLeftReflector;
    private final ModelPart beaconRightReflector;
    /**
     * Light groups nested under the chassis, driven only through their visible flag.
     */
    private final ModelPart headlights;
    private final ModelPart tailLights;
    private final ModelPart brakeLights;

    /**
     * Expects the root baked from createBodyLayer. Every getChild path here mirrors a name and
     * parent chosen there, e.g. the rams live under "hydraulics" and the lights under "chassis",
     * not directly under the root.
     */
    public Cat797Model(ModelPart root) {
        super(root);
        frontLeftWheel = root.getChild("front_left_wheel");
        frontRightWheel = root.getChild("front_right_wheel");
        rearLeftInnerWheel = root.getChild("rear_left_inner_wheel");
        rearLeftOuterWheel = root.getChild("rear_left_outer_wheel");
        rearRightInnerWheel = root.getChild("rear_right_inner_wheel");
        rearRightOuterWheel = root.getChild("rear_right_outer_wheel");
        dumpBed = root.getChild("dump_bed");

        ModelPart hydraulics = root.getChild("hydraulics");
        ramLowerLeft = hydraulics.getChild("ram_lower_left");
        ramUpperLeft = hydraulics.getChild("ram_upper_left");
        ramLowerRight = hydraulics.getChild("ram_lower_right");
        ramUpperRight = hydraulics.getChild("ram_upper_right");

        ModelPart cab = root.getChild("cab");
        beaconLeftReflector = cab.getChild("beacon_left_base").getChild("beacon_left_reflector");
        beaconRightReflector = cab.getChild("beacon_right_base").getChild("beacon_right_reflector");
        headlights = root.getChild("chassis").getChild("headlights");
        tailLights = root.getChild("chassis").getChild("tail_lights");
        brakeLights = root.getChild("chassis").getChild("brake_lights");
    }

    /**
     * Returns the live bed part, not a copy, so a caller changing its pose changes what was set
     * for the current frame.
     */
    public ModelPart dumpBed() { return dumpBed; }

    /**
     * Live light parts, returned without copying, so a caller can read or override the visibility
     * setupAnim assigned.
     */
    public ModelPart headlights() { return headlights; }
    public ModelPart tailLights() { return tailLights; }
    public ModelPart brakeLights() { return brakeLights; }

    /**
     * Every coordinate below is in model pixels, where negative y is up and positive z is toward
     * the front bumper. Parts given PartPose.ZERO share their parent's origin, so their boxes are
     * placed directly in that parent's space.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // The chassis is a single static part. Coordinates ending in .99 or .01 pull a box face a
        // hundredth of a pixel off a neighbour's face, e.g. the cross member from -67.99 with
        // depth 15.99 ends at -52.0 inside the axle housing spanning -68 to -48, so the two never
        // share a plane exactly.
        PartDefinition chassis = root.addOrReplaceChild("chassis", CubeListBuilder.create()
            // Twin frame rails.
            .texOffs(0, 512).addBox(-26.0F, -26.0F, -110.0F, 12.0F, 20.0F, 192.0F)
            .texOffs(0, 512).addBox(14.0F, -26.0F, -110.0F, 12.0F, 20.0F, 192.0F)
            // Cross members and rear frame end.
            .texOffs(216, 512).addBox(-14.0F, -24.0F, 70.0F, 28.0F, 14.0F, 12.0F)
            .texOffs(216, 512).addBox(-14.0F, -20.0F, -16.0F, 28.0F, 12.0F, 20.0F)
            .texOffs(216, 512).addBox(-14.0F, -22.0F, -67.99F, 28.0F, 14.0F, 15.99F)
            .texOffs(216, 512).addBox(-16.0F, -18.0F, -112.0F, 32.0F, 10.0F, 6.0F)
            .texOffs(216, 512).addBox(-28.0F, -25.99F, -108.0F, 13.99F, 11.99F, 10.0F)
            .texOffs(216, 512).addBox(14.01F, -25.99F, -108.0F, 13.99F, 11.99F, 10.0F)
            .texOffs(344, 418).addBox(-30.0F, -24.0F, -106.0F, 60.0F, 6.0F, 6.0F)
            .texOffs(216, 512).addBox(-8.0F, -18.0F, -118.0F, 16.0F, 10.0F, 6.0F)
            .texOffs(224, 724).addBox(-18.0F, -16.0F, -116.0F, 4.0F, 6.0F, 4.0F)
            .texOffs(224, 724).addBox(14.0F, -16.0F, -116.0F, 4.0F, 6.0F, 4.0F)
            // Rear axle housing.
            .texOffs(296, 512).addBox(-18.0F, -18.0F, -68.0F, 36.0F, 20.0F, 20.0F)
            .texOffs(296, 552).addBox(-42.0F, -14.0F, -64.0F, 24.0F, 12.0F, 12.0F)
            .texOffs(296, 552).addBox(18.0F, -14.0F, -64.0F, 24.0F, 12.0F, 12.0F)
            // Plates between the rear dual wheels.
            .texOffs(368, 512).addBox(-57.2F, -24.0F, -60.0F, 1.6F, 34.0F, 4.0F)
            .texOffs(368, 512).addBox(55.6F, -24.0F, -60.0F, 1.6F, 34.0F, 4.0F)
            // Front bumper with tow points.
            .texOffs(0, 724).addBox(-50.0F, -22.0F, 96.0F, 100.0F, 14.0F, 12.0F)
            .texOffs(0, 750).addBox(-44.0F, -8.0F, 104.0F, 88.0F, 2.0F, 8.0F)
            .texOffs(224, 724).addBox(-26.0F, -16.0F, 108.0F, 4.0F, 6.0F, 3.0F)
            .texOffs(224, 724).addBox(22.0F, -16.0F, 108.0F, 4.0F, 6.0F, 3.0F)
            // Radiator housing and grille.
            .texOffs(0, 760).addBox(-30.0F, -41.4F, 82.0F, 60.0F, 19.4F, 13.4F)
            .texOffs(0, 796).addBox(-28.0F, -40.4F, 97.0F, 56.0F, 17.4F, 1.0F)
            // Upper deck, engine housing and its side panels.
            .texOffs(0, 816).addBox(-53.99F, -44.0F, 50.0F, 107.98F, 2.0F, 44.0F)
            .texOffs(512, 384).addBox(-21.8F, -41.8F, 22.0F, 43.6F, 17.6F, 57.8F)
            .texOffs(720, 384).addBox(-13.6F, -23.98F, 26.0F, 27.2F, 15.96F, 48.0F)
            .texOffs(880, 384).addBox(-23.8F, -39.0F, 30.0F, 1.8F, 14.0F, 36.0F)
            .texOffs(880, 384).addBox(22.0F, -39.0F, 30.0F, 1.8F, 14.0F, 36.0F)
            // Side tanks.
            .texOffs(304, 724).addBox(26.0F, -24.0F, -24.0F, 16.0F, 18.0F, 60.0F)
            .texOffs(304, 802).addBox(-42.0F, -24.0F, -24.0F, 16.0F, 18.0F, 60.0F)
            // Deck-mounted canisters with caps and tall stacks.
            .texOffs(456, 724).addBox(-35.0F, -64.0F, 38.0F, 10.0F, 20.0F, 10.0F)
            .texOffs(456, 754).addBox(-36.0F, -66.0F, 37.0F, 12.0F, 3.0F, 12.0F)
            .texOffs(456, 724).addBox(25.0F, -64.0F, 38.0F, 10.0F, 20.0F, 10.0F)
            .texOffs(456, 754).addBox(24.0F, -66.0F, 37.0F, 12.0F, 3.0F, 12.0F)
            .texOffs(456, 769).addBox(-34.0F, -90.0F, 20.0F, 4.0F, 46.0F, 4.0F)
            .texOffs(472, 769).addBox(-35.0F, -92.0F, 19.0F, 6.0F, 2.0F, 6.0F)
            .texOffs(456, 769).addBox(30.0F, -90.0F, 20.0F, 4.0F, 46.0F, 4.0F)
            .texOffs(472, 769).addBox(29.0F, -92.0F, 19.0F, 6.0F, 2.0F, 6.0F), PartPose.ZERO);

        // Rear mudflaps behind the dual wheels.
        chassis.addOrReplaceChild("rear_mudflaps", CubeListBuilder.create()
            .texOffs(380, 884).addBox(-72.0F, -26.0F, -96.0F, 32.0F, 42.0F, 1.6F)
            .texOffs(380, 930).addBox(-73.0F, -28.0F, -97.0F, 34.0F, 2.5F, 3.6F)
            .texOffs(380, 884).addBox(40.0F, -26.0F, -96.0F, 32.0F, 42.0F, 1.6F)
            .texOffs(380, 930).addBox(39.0F, -28.0F, -97.0F, 34.0F, 2.5F, 3.6F), PartPose.ZERO);

        // Diagonal access stair rising toward the upper deck.
        for (int i = 0; i < 7; i++) {
            // t runs from 0 to 1 in sixths over the seven steps, moving each step 56 left, 30 up
            // and 12 back in total. Step 0 sits at (32, -12, 108) by the bumper, step 3 at (4,
            // -27, 102) and step 6 at (-24, -42, 96), right under the deck plate that spans y -44
            // to -42; each step also carries two posts and a handrail bar.
            float t = i / 6.0F;
            float x = 32.0F - t * 56.0F;
            float y = -12.0F - t * 30.0F;
            float z = 108.0F - t * 12.0F;
            chassis.addOrReplaceChild("stair_step_" + i, CubeListBuilder.create()
                .texOffs(0, 862).addBox(-4.0F, 0.02F, -0.98F, 8.0F, 1.45F, 2.95F)
                .texOffs(26, 862).addBox(-4.2F, -8.0F, 2.2F, 0.8F, 8.0F, 0.8F)
                .texOffs(26, 862).addBox(3.4F, -8.0F, 2.2F, 0.8F, 8.0F, 0.8F)
                .texOffs(26, 870).addBox(-4.5F, -8.5F, 2.0F, 9.0F, 1.0F, 1.2F), PartPose.offset(x, y, z));
        }

        // Railing around the upper deck.
        chassis.addOrReplaceChild("catwalk_railing", CubeListBuilder.create()
            .texOffs(0, 872).addBox(-52.79F, -54.0F, 93.01F, 105.58F, 1.2F, 1.18F)
            .texOffs(0, 874).addBox(-54.0F, -54.0F, 50.0F, 1.2F, 1.2F, 44.2F)
            .texOffs(0, 874).addBox(52.8F, -54.0F, 50.0F, 1.2F, 1.2F, 44.2F)
            .texOffs(90, 872).addBox(-53.99F, -52.79F, 93.01F, 1.18F, 8.78F, 1.18F)
            .texOffs(90, 872).addBox(52.81F, -52.79F, 93.01F, 1.18F, 8.78F, 1.18F)
            .texOffs(90, 872).addBox(-53.99F, -52.79F, 50.01F, 1.18F, 8.78F, 1.18F)
            .texOffs(90, 872).addBox(52.81F, -52.79F, 50.01F, 1.18F, 8.78F, 1.18F)
            .texOffs(90, 872).addBox(-17.99F, -52.79F, 93.01F, 1.18F, 8.78F, 1.18F)
            .texOffs(90, 872).addBox(18.01F, -52.79F, 93.01F, 1.18F, 8.78F, 1.18F), PartPose.ZERO);

        // Front lights, rear tail lights and brake lights.
        chassis.addOrReplaceChild("headlights", CubeListBuilder.create()
            .texOffs(0, 884).addBox(-32.0F, -20.0F, 108.2F, 8.0F, 5.0F, 0.8F)
            .texOffs(0, 884).addBox(24.0F, -20.0F, 108.2F, 8.0F, 5.0F, 0.8F)
            .texOffs(0, 884).addBox(-46.0F, -41.3F, 95.0F, 8.0F, 4.0F, 0.8F)
            .texOffs(0, 884).addBox(38.0F, -41.3F, 95.0F, 8.0F, 4.0F, 0.8F), PartPose.ZERO);
        // Tail lights sit on the rear face of the frame at z -112.5.
        chassis.addOrReplaceChild("tail_lights", CubeListBuilder.create()
            .texOffs(18, 884).addBox(-38.0F, -16.0F, -112.5F, 6.0F, 4.0F, 0.7F)
            .texOffs(18, 884).addBox(32.0F, -16.0F, -112.5F, 6.0F, 4.0F, 0.7F), PartPose.ZERO);
        // The brake boxes reach 0.11 further back than the tail lights and are inset 0.01 at each
        // edge, so when visible they cover the tail-light faces instead of sharing their plane.
        chassis.addOrReplaceChild("brake_lights", CubeListBuilder.create()
            .texOffs(30, 884).addBox(-37.99F, -15.99F, -112.61F, 5.98F, 3.98F, 0.8F)
            .texOffs(30, 884).addBox(32.01F, -15.99F, -112.61F, 5.98F, 3.98F, 0.8F), PartPose.ZERO);

        // The cab is built from a floor, low walls, corner and window posts, a roof, a roof box
        // and a few interior boxes, leaving the window openings empty. Its origin equals the
        // root's, so its children's offsets below are in truck coordinates.
        PartDefinition cab = root.addOrReplaceChild("cab", CubeListBuilder.create()
            // Operator cab on the left side of the upper deck.
            .texOffs(512, 0).addBox(-50.0F, -46.0F, 52.0F, 28.0F, 1.4F, 32.0F)
            .texOffs(512, 34).addBox(-50.0F, -56.0F, 52.0F, 28.0F, 10.0F, 2.0F)
            .texOffs(512, 92).addBox(-50.0F, -56.0F, 82.0F, 28.0F, 10.0F, 2.0F)
            .texOffs(572, 34).addBox(-50.0F, -56.0F, 54.0F, 2.0F, 10.0F, 28.0F)
            .texOffs(632, 34).addBox(-24.0F, -56.0F, 54.0F, 2.0F, 10.0F, 28.0F)
            .texOffs(512, 72).addBox(-50.0F, -82.0F, 82.0F, 28.0F, 2.0F, 2.0F)
            .texOffs(512, 34).addBox(-50.0F, -82.0F, 52.0F, 28.0F, 2.0F, 2.0F)
            .texOffs(572, 34).addBox(-50.0F, -82.0F, 54.0F, 2.0F, 2.0F, 28.0F)
            .texOffs(632, 34).addBox(-24.0F, -82.0F, 54.0F, 2.0F, 2.0F, 28.0F)
            .texOffs(512, 72).addBox(-50.0F, -80.0F, 82.0F, 3.0F, 24.0F, 2.0F)
            .texOffs(512, 72).addBox(-25.0F, -80.0F, 82.0F, 3.0F, 24.0F, 2.0F)
            .texOffs(512, 102).addBox(-37.0F, -80.0F, 82.0F, 2.0F, 24.0F, 2.0F)
            .texOffs(512, 34).addBox(-50.0F, -80.0F, 52.0F, 5.0F, 24.0F, 2.0F)
            .texOffs(512, 34).addBox(-27.0F, -80.0F, 52.0F, 5.0F, 24.0F, 2.0F)
            .texOffs(572, 34).addBox(-50.0F, -80.0F, 54.0F, 2.0F, 24.0F, 4.0F)
            .texOffs(572, 34).addBox(-50.0F, -80.0F, 78.0F, 2.0F, 24.0F, 4.0F)
            .texOffs(632, 34).addBox(-24.0F, -80.0F, 54.0F, 2.0F, 24.0F, 4.0F)
            .texOffs(632, 34).addBox(-24.0F, -80.0F, 78.0F, 2.0F, 24.0F, 4.0F)
            .texOffs(512, 132).addBox(-52.0F, -84.0F, 50.0F, 32.0F, 2.0F, 36.0F)
            .texOffs(512, 170).addBox(-46.0F, -89.0F, 54.0F, 20.0F, 5.0F, 20.0F)
            .texOffs(512, 195).addBox(-56.0F, -76.0F, 78.0F, 6.0F, 1.5F, 1.5F)
            .texOffs(512, 198).addBox(-58.0F, -80.0F, 76.0F, 2.0F, 10.0F, 4.0F)
            .texOffs(512, 195).addBox(-22.0F, -76.0F, 78.0F, 6.0F, 1.5F, 1.5F)
            .texOffs(512, 198).addBox(-16.0F, -80.0F, 76.0F, 2.0F, 10.0F, 4.0F)
            .texOffs(524, 195).addBox(-46.0F, -54.0F, 58.0F, 10.0F, 8.0F, 10.0F)
            .texOffs(524, 213).addBox(-46.0F, -68.0F, 58.0F, 10.0F, 14.0F, 3.0F)
            .texOffs(550, 195).addBox(-32.0F, -52.0F, 58.0F, 7.0F, 6.0F, 8.0F)
            .texOffs(550, 209).addBox(-32.0F, -64.0F, 58.0F, 7.0F, 12.0F, 2.5F)
            .texOffs(512, 230).addBox(-47.0F, -58.0F, 78.0F, 22.0F, 10.0F, 4.0F), PartPose.ZERO);

        // Angled steering wheel.
        PartDefinition steeringWheel = cab.addOrReplaceChild("steering_wheel", CubeListBuilder.create()
            .texOffs(512, 244).addBox(-1.5F, -1.49F, -0.99F, 3.0F, 2.98F, 1.98F)
            .texOffs(512, 249).addBox(-0.6F, -0.6F, 0.0F, 1.2F, 1.2F, 4.0F),
            PartPose.offsetAndRotation(-41.0F, -58.0F, 76.0F, (float) Math.toRadians(-25.0), 0.0F, 0.0F));
        // The column pose above tilts 25 degrees about x, and the rim and spokes added as its
        // children inherit that tilt.
        addRoundSteeringWheel(steeringWheel);

        // Roof beacons; the spinning reflectors are separate parts.
        PartDefinition beaconLeft = cab.addOrReplaceChild("beacon_left_base", CubeListBuilder.create()
            .texOffs(522, 244).addBox(-2.0F, -1.48F, -1.99F, 4.0F, 2.96F, 3.98F),
            PartPose.offset(-47.0F, -90.5F, 80.0F));
        // A zero pose places the reflector at its base's pivot, so turning its yRot spins it in
        // place about the beacon's vertical axis.
        beaconLeft.addOrReplaceChild("beacon_left_reflector", CubeListBuilder.create()
            .texOffs(538, 244).addBox(-1.2F, -2.48F, -1.2F, 2.4F, 1.96F, 2.4F), PartPose.ZERO);

        // The right beacon uses the same boxes as the left, offset 22 pixels along x on the same
        // roof line.
        PartDefinition beaconRight = cab.addOrReplaceChild("beacon_right_base", CubeListBuilder.create()
            .texOffs(522, 244).addBox(-2.0F, -1.48F, -1.99F, 4.0F, 2.96F, 3.98F),
            PartPose.offset(-25.0F, -90.5F, 80.0F));
        beaconRight.addOrReplaceChild("beacon_right_reflector", CubeListBuilder.create()
            .texOffs(538, 244).addBox(-1.2F, -2.48F, -1.2F, 2.4F, 1.96F, 2.4F), PartPose.ZERO);

        // Steered front wheels and dual rear wheels.
        addCatWheel(root, "front_left_wheel", -56.0F, -8.0F, 58.0F, 22.0F, true);
        // Rear wheels are 20 wide against 22 for the fronts and sit at the same height. The left
        // flag only chooses which side the rim, hub and cap stack on, so every left-side wheel,
        // inner or outer, has them toward negative x.
        addCatWheel(root, "front_right_wheel", 56.0F, -8.0F, 58.0F, 22.0F, false);
        addCatWheel(root, "rear_left_inner_wheel", -44.0F, -8.0F, -58.0F, 20.0F, true);
        addCatWheel(root, "rear_left_outer_wheel", -68.0F, -8.0F, -58.0F, 20.0F, true);
        addCatWheel(root, "rear_right_inner_wheel", 44.0F, -8.0F, -58.0F, 20.0F, false);
        addCatWheel(root, "rear_right_outer_wheel", 68.0F, -8.0F, -58.0F, 20.0F, false);

        // Whole-bed pivot. Geometry is authored so the part origin is the rear tail hinge.
        PartDefinition bed = root.addOrReplaceChild("dump_bed", CubeListBuilder.create()
            // Tub floor with a stepped tail slope.
            .texOffs(0, 0).addBox(-22.0F, 0.01F, -14.0F, 44.0F, 3.99F, 136.0F)
            .texOffs(0, 0).addBox(-50.0F, -4.0F, -14.0F, 28.0F, 4.0F, 136.0F)
            .texOffs(0, 0).addBox(22.0F, -4.0F, -14.0F, 28.0F, 4.0F, 136.0F)
            .texOffs(0, 128).addBox(-52.0F, -6.0F, -14.0F, 4.0F, 2.0F, 136.0F)
            .texOffs(0, 128).addBox(48.0F, -6.0F, -14.0F, 4.0F, 2.0F, 136.0F)
            .texOffs(0, 256).addBox(-48.0F, -2.0F, -18.0F, 96.0F, 4.0F, 18.0F)
            .texOffs(0, 256).addBox(-48.0F, -7.0F, -34.0F, 96.0F, 4.0F, 18.0F)
            .texOffs(0, 256).addBox(-48.0F, -13.0F, -52.0F, 96.0F, 4.0F, 18.0F)
            // Rear lip.
            .texOffs(0, 256).addBox(-52.0F, -15.0F, -55.0F, 104.0F, 8.0F, 4.0F)
            // Rear side walls and top rails.
            .texOffs(220, 0).addBox(-54.0F, -46.0F, -52.0F, 4.0F, 40.0F, 52.0F)
            .texOffs(220, 0).addBox(50.0F, -46.0F, -52.0F, 4.0F, 40.0F, 52.0F)
            .texOffs(220, 170).addBox(-58.0F, -50.0F, -51.99F, 6.0F, 6.0F, 51.98F)
            .texOffs(220, 170).addBox(52.0F, -50.0F, -51.99F, 6.0F, 6.0F, 51.98F)
            // Rear corner posts and front wall.
            .texOffs(220, 418).addBox(-57.99F, -45.99F, -54.0F, 5.98F, 37.99F, 6.0F)
            .texOffs(220, 418).addBox(52.01F, -45.99F, -54.0F, 5.98F, 37.99F, 6.0F)
            .texOffs(0, 304).addBox(-51.99F, -48.0F, 120.0F, 103.98F, 47.98F, 6.0F)
            // Canopy reaching forward over the cab, with its edge rails.
            .texOffs(512, 260).addBox(-56.0F, -50.0F, 124.0F, 112.0F, 4.0F, 62.0F)
            .texOffs(0, 424).addBox(-55.99F, -48.0F, 184.0F, 111.98F, 6.0F, 3.0F)
            .texOffs(0, 433).addBox(-55.99F, -48.0F, 126.0F, 2.98F, 8.0F, 58.0F)
            .texOffs(0, 433).addBox(53.01F, -48.0F, 126.0F, 2.98F, 8.0F, 58.0F)
            // Main side walls and top rails.
            .texOffs(220, 0).addBox(-54.0F, -46.0F, 0.0F, 4.0F, 46.0F, 124.0F)
            .texOffs(220, 0).addBox(50.0F, -46.0F, 0.0F, 4.0F, 46.0F, 124.0F)
            .texOffs(220, 170).addBox(-58.0F, -50.0F, 0.01F, 6.0F, 6.0F, 123.97F)
            .texOffs(220, 170).addBox(52.0F, -50.0F, 0.01F, 6.0F, 6.0F, 123.97F)
            // Sills under the floor and a center block.
            .texOffs(220, 302).addBox(-26.0F, 4.0F, 4.0F, 12.0F, 10.0F, 114.0F)
            .texOffs(220, 302).addBox(14.0F, 4.0F, 4.0F, 12.0F, 10.0F, 114.0F)
            .texOffs(512, 330).addBox(-25.0F, 14.0F, 6.0F, 10.0F, 2.0F, 110.0F)
            .texOffs(512, 330).addBox(15.0F, 14.0F, 6.0F, 10.0F, 2.0F, 110.0F)
            .texOffs(216, 512).addBox(-14.0F, 4.0F, 20.0F, 28.0F, 8.0F, 16.0F),
            PartPose.offset(0.0F, -50.0F, -104.0F));

        // Six underside ribs per side at z 14, 32, 50, 68, 86 and 104 in bed space, each spanning
        // x 26 to 54 out from the sills; as bed children they tilt with the bed.
        for (int i = 0; i < 6; i++) {
            float z = 14.0F + i * 18.0F;
            bed.addOrReplaceChild("under_rib_left_" + i, CubeListBuilder.create()
                .texOffs(220, 418).addBox(-54.0F, 2.0F, -2.5F, 28.0F, 5.0F, 5.0F), PartPose.offset(0.0F, 0.0F, z));
            bed.addOrReplaceChild("under_rib_right_" + i, CubeListBuilder.create()
                .texOffs(220, 418).addBox(26.0F, 2.0F, -2.5F, 28.0F, 5.0F, 5.0F), PartPose.offset(0.0F, 0.0F, z));
        }

        // Tall ribbed bolsters along the outer side walls.
        for (int i = 0; i < 7; i++) {
            // Seven bolsters per side at z 8 through 116 in steps of 18, all inside the 0 to 124
            // length of the main side walls.
            float z = 8.0F + i * 18.0F;
            bed.addOrReplaceChild("bolster_left_" + i, CubeListBuilder.create()
                .texOffs(220, 418).addBox(-57.99F, -46.0F, -2.5F, 3.99F, 46.0F, 5.0F), PartPose.offset(0.0F, 0.0F, z));
            bed.addOrReplaceChild("bolster_right_" + i, CubeListBuilder.create()
                .texOffs(220, 418).addBox(54.0F, -46.0F, -2.5F, 3.99F, 46.0F, 5.0F), PartPose.offset(0.0F, 0.0F, z));
        }

        // An empty grouping part at the origin, so the four rams are positioned in truck space and
        // do not follow the bed's rotation; setupAnim angles them separately.
        PartDefinition hydraulics = root.addOrReplaceChild("hydraulics", CubeListBuilder.create(), PartPose.ZERO);
        hydraulics.addOrReplaceChild("ram_lower_left", CubeListBuilder.create()
            .texOffs(344, 418).addBox(-3.5F, -3.5F, -4.0F, 7.0F, 7.0F, 50.0F), PartPose.offset(-12.0F, -20.0F, -38.0F));
        hydraulics.addOrReplaceChild("ram_upper_left", CubeListBuilder.create()
            .texOffs(368, 418).addBox(-2.5F, -2.5F, -2.0F, 5.0F, 5.0F, 56.0F), PartPose.offset(-12.0F, -32.0F, -24.0F));
        hydraulics.addOrReplaceChild("ram_lower_right", CubeListBuilder.create()
            .texOffs(344, 418).addBox(-3.5F, -3.5F, -4.0F, 7.0F, 7.0F, 50.0F), PartPose.offset(12.0F, -20.0F, -38.0F));
        hydraulics.addOrReplaceChild("ram_upper_right", CubeListBuilder.create()
            .texOffs(368, 418).addBox(-2.5F, -2.5F, -2.0F, 5.0F, 5.0F, 56.0F), PartPose.offset(12.0F, -32.0F, -24.0F));

        // The 1024 size must cover the largest texOffs region used above, such as the lug strip at
        // (800, 640).
        return LayerDefinition.create(mesh, 1024, 1024);
    }

    /**
     * Builds one wheel around its own pivot at (x, y, z), so xRot spins it about its axle and yRot
     * steers it. For width 22 on the left: halfW is 11, the tread starts at -8.8 and is 17.6 wide,
     * the rim sits at -14.1, the hub at -19.3 and the cap at -22.1, each 0.7 or 0.6 outboard of
     * the previous. On the right the same stack mirrors to 11.7, 14.8 and 19.9.
     */
    private static void addCatWheel(PartDefinition root, String name, float x, float y, float z, float width, boolean left) {
        float halfW = width * 0.5F;
        float plate = 1.5F;
        float treadX = -halfW + 2.2F;
        float treadW = width - 4.4F;
        float rimDepth = 2.4F;
        float rimX = left ? -halfW - 0.7F - rimDepth : halfW + 0.7F;
        float hubDepth = 4.5F;
        float hubX = left ? rimX - 0.7F - hubDepth : rimX + rimDepth + 0.7F;
        float capDepth = 2.2F;
        float capX = left ? hubX - 0.6F - capDepth : hubX + hubDepth + 0.6F;

        // The tire is two crossed boxes, 64 tall by 25.2 deep and 25.2 tall by 64 deep, plus a
        // smaller inner pair, giving an eight-sided outline of radius 32 about the pivot.
        PartDefinition wheel = root.addOrReplaceChild(name, CubeListBuilder.create()
            // Sidewalls.
            .texOffs(640, 512).addBox(-halfW, -31.2F, -12.2F, plate, 62.4F, 24.4F)
            .texOffs(640, 512).addBox(-halfW + 0.5F, -12.2F, -31.2F, 0.6F, 24.4F, 62.4F)
            .texOffs(640, 512).addBox(halfW - plate, -31.2F, -12.2F, plate, 62.4F, 24.4F)
            .texOffs(640, 512).addBox(halfW - 1.0F, -12.2F, -31.2F, 0.6F, 24.4F, 62.4F)
            // Tire body sitting inside the sidewalls.
            .texOffs(640, 512).addBox(treadX, -32.0F, -12.6F, treadW, 64.0F, 25.2F)
            .texOffs(640, 512).addBox(treadX + 0.35F, -12.6F, -32.0F, treadW - 0.7F, 25.2F, 64.0F)
            .texOffs(640, 602).addBox(treadX + 0.7F, -27.4F, -19.4F, treadW - 1.4F, 54.8F, 38.8F)
            .texOffs(640, 602).addBox(treadX + 1.05F, -19.4F, -27.4F, treadW - 2.1F, 38.8F, 54.8F)
            // Rim disk, hub and cap on the outer face of the wheel.
            .texOffs(800, 512).addBox(rimX, -18.0F, -18.0F, rimDepth, 36.0F, 36.0F)
            .texOffs(800, 584).addBox(hubX, -9.0F, -9.0F, hubDepth, 18.0F, 18.0F)
            .texOffs(800, 620).addBox(capX, -5.0F, -5.0F, capDepth, 10.0F, 10.0F), PartPose.offset(x, y, z));

        // Low-profile tread lugs around the tire.
        float lugX = treadX + 0.4F;
        // Each lug is trimmed 0.4 in from both tread edges.
        float lugW = treadW - 0.8F;
        // Eight lugs at 45 degree steps, rotated about the axle as children of the wheel so they
        // spin with it. Each spans y -34.8 to -32.5, just outside the tire's 32 radius.
        for (int i = 0; i < 8; i++) {
            float angle = (float) (i * Math.PI / 4.0);
            wheel.addOrReplaceChild("lug_" + i, CubeListBuilder.create()
                .texOffs(800, 640).addBox(lugX, -34.8F, -3.4F, lugW, 2.3F, 6.8F),
                PartPose.rotation(angle, 0.0F, 0.0F));
        }
    }

    /**
     * Adds the rim and spokes as children of the given column part, laid out in its local xy
     * plane.
     */
    private static void addRoundSteeringWheel(PartDefinition wheel) {
        // Round rim of short segments with three spokes.
        int rimSegments = 12;
        // With 12 segments of length 2.8 on radius 4.8, the arc per segment is about 2.51, so
        // neighbouring segments overlap and the ring shows no gaps.
        float rimRadius = 4.8F;
        for (int i = 0; i < rimSegments; i++) {
            // Each segment is offset to (sin a times r, minus cos a times r) and turned by a about
            // z so it lies along the tangent: segment 0 sits at the top (0, -4.8), segment 3 at
            // (4.8, 0).
            float angle = (float) (i * Math.PI * 2.0 / rimSegments);
            wheel.addOrReplaceChild("rim_" + i, CubeListBuilder.create()
                .texOffs(550, 244).addBox(-1.4F, -0.7F, -0.6F, 2.8F, 1.4F, 1.2F),
                PartPose.offsetAndRotation((float) Math.sin(angle) * rimRadius, (float) -Math.cos(angle) * rimRadius,
                    0.0F, 0.0F, 0.0F, angle));
        }
        // Three spokes 120 degrees apart, each reaching from the centre to y -4.2, which just
        // meets the rim's inner edge at 4.8 minus 0.7.
        for (int i = 0; i < 3; i++) {
            float angle = (float) (i * Math.PI * 2.0 / 3.0);
            wheel.addOrReplaceChild("spoke_" + i, CubeListBuilder.create()
                .texOffs(550, 244).addBox(-0.5F, -4.2F, -0.5F, 1.0F, 4.4F, 1.0F),
                PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, angle));
        }
    }

    /**
     * Sets absolute values rather than adding to the previous pose, so nothing carries over from
     * earlier frames.
     */
    @Override
    public void setupAnim(DumpTruckRenderState state) {
        // wheelRotation and steerAngle arrive in degrees and are converted here; wheelRotation's
        // sign is flipped before it reaches xRot, and all six wheels share that one spin angle.
        float wheelRad = (float) Math.toRadians(-state.wheelRotation);
        float steerRad = (float) Math.toRadians(state.steerAngle);
        frontLeftWheel.xRot = wheelRad;
        frontRightWheel.xRot = wheelRad;
        rearLeftInnerWheel.xRot = wheelRad;
        rearLeftOuterWheel.xRot = wheelRad;
        rearRightInnerWheel.xRot = wheelRad;
        rearRightOuterWheel.xRot = wheelRad;
        // Only the front pair receives the steering yRot; the rear wheels keep yRot at its
        // default.
        frontLeftWheel.yRot = steerRad;
        frontRightWheel.yRot = steerRad;

        float bedRad = (float) Math.toRadians(state.bedAngle);
        dumpBed.xRot = bedRad;
        // The rams tilt in proportion to the bed so they track it. At bedAngle 0 the lower rams
        // sit at -24 and the upper at -32 degrees, and at 50 they reach -46 and -66, since the
        // upper factor of 0.68 exceeds the lower 0.44.
        float lowerAngle = (float) Math.toRadians(-24.0F - state.bedAngle * 0.44F);
        float upperAngle = (float) Math.toRadians(-32.0F - state.bedAngle * 0.68F);
        ramLowerLeft.xRot = lowerAngle;
        ramUpperLeft.xRot = upperAngle;
        ramLowerRight.xRot = lowerAngle;
        ramUpperRight.xRot = upperAngle;

        // beaconSpin is used directly as radians, unlike the degree values above, and the two
        // reflectors turn in opposite directions.
        beaconLeftReflector.yRot = state.beaconSpin;
        beaconRightReflector.yRot = -state.beaconSpin;
        // Both reflectors show or hide together on the same flash flag, while their bases stay
        // visible.
        beaconLeftReflector.visible = state.beaconFlash;
        beaconRightReflector.visible = state.beaconFlash;
        headlights.visible = !state.engineRunning;
        tailLights.visible = !state.engineRunning;
        brakeLights.visible = false;
    }
}
