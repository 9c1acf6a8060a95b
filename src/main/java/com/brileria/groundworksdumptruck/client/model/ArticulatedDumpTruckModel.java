/*
 * Builds a cube-based model of an articulated dump truck and poses it from a DumpTruckRenderState
 * on each render. createBodyLayer defines the part tree on a 512×512 texture: a rear chassis, a
 * steerable front tractor with its cab, a dump bed and hydraulic rams. The constructor expects a
 * root baked from that definition and looks up the parts it animates by name. setupAnim turns the
 * state's angles into part rotations and visibility flags. Part names are shared between
 * createBodyLayer and the constructor, so the two must change together.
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
 * Holds direct references to the parts it animates, so posing each frame is plain field writes
 * rather than name lookups through the tree.
 */
public class ArticulatedDumpTruckModel extends EntityModel<DumpTruckRenderState> {

    /**
     * Every one of these parts has its rotation or visibility written in setupAnim, which
     * overwrites any value set elsewhere before the next render.
     */
    private final ModelPart frontTractor;
    private final ModelPart steerCylinderLeft;
    private final ModelPart steerCylinderRight;
    private final ModelPart frontLeftWheel;
    private final ModelPart frontRightWheel;
    private final ModelPart midLeftWheel;
    private final ModelPart midRightWheel;
    private final ModelPart rearLeftWheel;
    private final ModelPart rearRightWheel;
    private final ModelPart dumpBed;
    private final ModelPart ramLowerLeft;
    private final ModelPart ramUpperLeft;
    private final ModelPart ramLowerRight;
    private final ModelPart ramUpperRight;
    private final ModelPart beaconReflector;
    private final ModelPart headlights;
    private final ModelPart tailLights;
    private final ModelPart brakeLights;

    /**
     * Each name and nesting path here must match one created in createBodyLayer; renaming or
     * re-parenting a part there makes getChild fail when the model is constructed.
     */
    public ArticulatedDumpTruckModel(ModelPart root) {
        super(root);
        this.frontTractor = root.getChild("front_tractor");
        this.steerCylinderLeft = root.getChild("rear_chassis").getChild("steer_cylinder_left");
        this.steerCylinderRight = root.getChild("rear_chassis").getChild("steer_cylinder_right");
        this.frontLeftWheel = frontTractor.getChild("front_left_wheel");
        this.frontRightWheel = frontTractor.getChild("front_right_wheel");

        ModelPart rearChassis = root.getChild("rear_chassis");
        this.midLeftWheel = rearChassis.getChild("mid_left_wheel");
        this.midRightWheel = rearChassis.getChild("mid_right_wheel");
        this.rearLeftWheel = rearChassis.getChild("rear_left_wheel");
        this.rearRightWheel = rearChassis.getChild("rear_right_wheel");

        this.dumpBed = root.getChild("dump_bed");

        ModelPart hydraulics = root.getChild("hydraulics");
        this.ramLowerLeft = hydraulics.getChild("ram_lower_left");
        this.ramUpperLeft = hydraulics.getChild("ram_upper_left");
        this.ramLowerRight = hydraulics.getChild("ram_lower_right");
        this.ramUpperRight = hydraulics.getChild("ram_upper_right");

        // The reflector sits under cab and beacon_base inside the front tractor, so it inherits
        // the tractor's steering yaw on top of its own spin.
        this.beaconReflector = frontTractor.getChild("cab").getChild("beacon_base").getChild("beacon_reflector");
        this.headlights = frontTractor.getChild("headlights");
        this.tailLights = rearChassis.getChild("tail_lights");
        this.brakeLights = rearChassis.getChild("brake_lights");
    }

    /**
     * These give outside code direct access to the bed and light parts; setupAnim still resets the
     * bed's xRot and all three lights' visibility on each call.
     */
    public ModelPart dumpBed() { return dumpBed; }
    public ModelPart headlights() { return headlights; }
    public ModelPart tailLights() { return tailLights; }
    public ModelPart brakeLights() { return brakeLights; }

    /**
     * Units are model pixels, with negative y pointing up as usual in Minecraft models. Only
     * children of front_tractor follow its steering yaw; rear_chassis, dump_bed and hydraulics
     * hang from the root and stay fixed when steering.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // ══════════════════════════════════════════════════════════════════
        //  REAR CHASSIS
        // ══════════════════════════════════════════════════════════════════
        PartDefinition rearChassis = root.addOrReplaceChild("rear_chassis",
                CubeListBuilder.create()
                        // Main frame — 10px tall: y -4 to +6
                        .texOffs(0, 128).addBox(-11, -4, -82, 22, 10, 112)
                        // Front coupling: 8px tall (y -2 to +6)
                        .texOffs(0, 236).addBox(-17, -2, -86, 34, 8, 4)
                        .texOffs(78, 236).addBox(-3, 0, -89, 6, 5, 3)
                        // Frame side rails L/R
                        .texOffs(142, 128).addBox(-26, -14, -72, 11, 4, 64)
                        .texOffs(142, 128).addBox(15, -14, -72, 11, 4, 64)
                        // Frame side uprights: 14px tall
                        .texOffs(142, 198).addBox(-26, -10, -74, 11, 14, 2)
                        .texOffs(142, 198).addBox(15, -10, -74, 11, 14, 2)
                        // Steering hinge pivot pin
                        .texOffs(0, 250).addBox(-6, -3, 28, 12, 8.98f, 8),
                PartPose.ZERO);

        // Steer cylinders
        rearChassis.addOrReplaceChild("steer_cylinder_left",
                CubeListBuilder.create().texOffs(42, 250).addBox(-2, -1.98f, -8, 4, 3.96f, 16),
                PartPose.offset(-10, 1, 30));
        // Both cylinders are placed at z=30, the same z as the front tractor's pose offset, so
        // they sit at the articulation joint; setupAnim yaws them by 0.45 of the steer angle.
        rearChassis.addOrReplaceChild("steer_cylinder_right",
                CubeListBuilder.create().texOffs(42, 250).addBox(-1.98f, -1.96f, -7.99f, 3.96f, 3.92f, 15.98f),
                PartPose.offset(10, 1, 30));

        // Tail lights
        rearChassis.addOrReplaceChild("tail_lights",
                CubeListBuilder.create()
                        .texOffs(0, 270).addBox(-15, 0, -86.5f, 5, 3.5f, 0.6f)
                        .texOffs(0, 270).addBox(10, 0, -86.5f, 5, 3.5f, 0.6f),
                PartPose.ZERO);
        // The brake boxes fill the same spot as the tail boxes, about 0.01px narrower in x and y
        // and slightly deeper in z (-86.6 to -85.89 against -86.5 to -85.9), so no faces coincide
        // when both are shown.
        rearChassis.addOrReplaceChild("brake_lights",
                CubeListBuilder.create()
                        .texOffs(12, 270).addBox(-14.99f, 0.01f, -86.6f, 4.98f, 3.48f, 0.71f)
                        .texOffs(12, 270).addBox(10.01f, 0.01f, -86.6f, 4.98f, 3.48f, 0.71f),
                PartPose.ZERO);

        // Rear chassis wheels
        addAdtWheel(rearChassis, "mid_left_wheel",   -21, 8, -24, true);
        // The mid and rear axles are 32px apart (z -24 and -56). The last argument picks which way
        // the rim, hub and cap stack, so wheels at negative x pass true and wheels at positive x
        // pass false.
        addAdtWheel(rearChassis, "mid_right_wheel",   21, 8, -24, false);
        addAdtWheel(rearChassis, "rear_left_wheel",  -21, 8, -56, true);
        addAdtWheel(rearChassis, "rear_right_wheel",  21, 8, -56, false);

        // ══════════════════════════════════════════════════════════════════
        //  FRONT TRACTOR
        //  Offset 30px forward; yawed by the steer angle
        // ══════════════════════════════════════════════════════════════════
        PartDefinition frontTractor = root.addOrReplaceChild("front_tractor",
                CubeListBuilder.create()
                        // Main body shell — 10px wall, y -4 to +6
                        .texOffs(240, 128).addBox(-10.99f, -3.99f, 0.01f, 21.98f, 9.98f, 47.99f)
                        // Front bump (chunky 6px front face)
                        .texOffs(240, 188).addBox(-18, 0, 48, 36, 6, 6)
                        .texOffs(314, 188).addBox(-3, 1, 54, 6, 4, 2)
                        // Engine bay hood — 22px tall
                        .texOffs(240, 280).addBox(-29, -19.99f, -7.99f, 58, 21.98f, 33.98f)
                        // Radiator grille panels
                        .texOffs(240, 338).addBox(-29.2f, -16, -4, 0.4f, 12, 24)
                        .texOffs(240, 338).addBox(28.8f, -16, -4, 0.4f, 12, 24)
                        // Front chassis rails
                        .texOffs(240, 202).addBox(-26, -14, 28, 11, 4, 26)
                        .texOffs(240, 202).addBox(15, -14, 28, 11, 4, 26)
                        // Hitch plate
                        .texOffs(316, 202).addBox(-28, 2, 10, 6, 8, 12)
                        // Steering hinge knuckle pin
                        .texOffs(240, 234).addBox(-12.5f, -18, 18, 25, 14, 32)
                        .texOffs(324, 234).addBox(-11.5f, -12, 49, 23, 10, 4)
                        // Operator door panel
                        .texOffs(356, 128).addBox(-9, -10, 53.2f, 18, 8, 1),
                PartPose.offset(0, 0, 30));

        // Front wheels
        addAdtWheel(frontTractor, "front_left_wheel",  -21, 8, 47, true);
        // z=47 is in tractor space; with the tractor's 30px offset the front axle sits at z=77
        // from the root before yaw, and these wheels swing with the tractor when it steers.
        addAdtWheel(frontTractor, "front_right_wheel",  21, 8, 47, false);

        // Headlights on front face
        frontTractor.addOrReplaceChild("headlights",
                CubeListBuilder.create()
                        .texOffs(356, 140).addBox(-16, -3, 54.2f, 6, 3.5f, 0.6f)
                        .texOffs(356, 140).addBox(10, -3, 54.2f, 6, 3.5f, 0.6f),
                PartPose.ZERO);

        // ── CAB ──
        PartDefinition cab = frontTractor.addOrReplaceChild("cab",
                CubeListBuilder.create()
                        // Floor
                        .texOffs(0, 280).addBox(-13, -20, -12, 26, 4, 24)
                        // Lower walls
                        .texOffs(0, 310).addBox(-13, -26, -12, 26, 6, 2)
                        .texOffs(0, 334).addBox(-13, -26, 10, 26, 6, 2)
                        .texOffs(58, 310).addBox(-13, -26, -10, 2, 6, 20)
                        .texOffs(58, 310).addBox(11, -26, -10, 2, 6, 20)
                        // Upper glass frame rails
                        .texOffs(0, 310).addBox(-13, -40, -12, 26, 2, 2)
                        .texOffs(0, 334).addBox(-13, -40, 10, 26, 2, 2)
                        .texOffs(58, 318).addBox(-13, -40, -7, 2, 2, 14)
                        .texOffs(58, 318).addBox(11, -40, -7, 2, 2, 14)
                        // Front windshield frame
                        .texOffs(0, 310).addBox(-13, -38, -12, 5, 12, 2)
                        .texOffs(0, 310).addBox(8, -38, -12, 5, 12, 2)
                        // Rear wall
                        .texOffs(0, 334).addBox(-13, -38, 10, 2.5f, 12, 2)
                        .texOffs(0, 334).addBox(10.5f, -38, 10, 2.5f, 12, 2)
                        .texOffs(104, 310).addBox(-1, -38, 10, 2, 12, 2)
                        // A/B pillars
                        .texOffs(58, 318).addBox(-13, -40, -10, 2, 14, 3)
                        .texOffs(58, 318).addBox(11, -40, -10, 2, 14, 3)
                        .texOffs(58, 318).addBox(-13, -40, 7, 2, 14, 3)
                        .texOffs(58, 318).addBox(11, -40, 7, 2, 14, 3)
                        // Roof
                        .texOffs(0, 344).addBox(-14, -42, -14, 28, 2, 27)
                        .texOffs(0, 375).addBox(-13.5f, -41, 12, 27, 2, 3)
                        // Exhaust stack
                        .texOffs(114, 310).addBox(14, -48, -8, 4, 32, 4)
                        .texOffs(114, 348).addBox(13, -51, -9, 6, 3, 6)
                        // Mirror arms
                        .texOffs(114, 360).addBox(-17, -34, 8, 4, 1.5f, 1.5f)
                        .texOffs(114, 364).addBox(-18.5f, -37, 7, 1.5f, 7, 3.5f)
                        .texOffs(114, 360).addBox(13, -34, 8, 4, 1.5f, 1.5f)
                        .texOffs(114, 364).addBox(17, -37, 7, 1.5f, 7, 3.5f)
                        // Seat
                        .texOffs(0, 382).addBox(-5, -26, -4, 9, 6, 9)
                        .texOffs(0, 399).addBox(-5, -36, -4, 9, 10, 2.5f)
                        // Seat armrest pads
                        .texOffs(26, 382).addBox(-7, -27, 6, 14, 7, 4),
                PartPose.offset(0, 0, 12));

        // ── ROUND STEERING WHEEL ─────────────────────────────────────────────
        PartDefinition steeringWheel = cab.addOrReplaceChild("steering_wheel",
                CubeListBuilder.create()
                        .texOffs(26, 395).addBox(-0.99f, -0.99f, -0.6f, 1.98f, 1.98f, 1.5f)
                        .texOffs(26, 399).addBox(-0.5f, -0.5f, 0.2f, 1, 1, 3),
                PartPose.offsetAndRotation(-0.5f, -27, 5, (float) Math.toRadians(-25), 0, 0));
        // The rim segments become children of steering_wheel, so they share its -25° tilt about x
        // and its position in the cab.
        addRoundSteeringWheel(steeringWheel);

        // Beacon
        PartDefinition beaconBase = cab.addOrReplaceChild("beacon_base",
                CubeListBuilder.create().texOffs(26, 405).addBox(-1.49f, -1.49f, -1.5f, 2.98f, 2.98f, 3),
                PartPose.offset(0, -43.5f, 2));
        // With a zero pose the reflector pivots on the beacon base's origin, which is where
        // setupAnim's y spin turns it.
        beaconBase.addOrReplaceChild("beacon_reflector",
                CubeListBuilder.create().texOffs(34, 405).addBox(-1, -2.5f, -0.99f, 2, 2, 1.99f),
                PartPose.ZERO);

        // ══════════════════════════════════════════════════════════════════
        //  DUMP BED
        //  Pivot at z=-76px, y=-14px
        // ══════════════════════════════════════════════════════════════════
        PartDefinition bed = root.addOrReplaceChild("dump_bed",
                CubeListBuilder.create()
                        // 4px floor — y -2 to +2
                        .texOffs(0, 0).addBox(-17, -2, 0, 34, 4, 92)
                        .texOffs(0, 98).addBox(-22, -4, 0, 5, 2, 92)
                        .texOffs(0, 98).addBox(17, -4, 0, 5, 2, 92)
                        // Front headache rack
                        .texOffs(162, 0).addBox(-19, -1, -22, 38, 4, 22)
                        .texOffs(162, 28).addBox(-20, -5, -24, 40, 6, 3)
                        // Rear/tailgate — 28px tall
                        .texOffs(162, 40).addBox(-21, -28, 88, 42, 27.99f, 3.99f)
                        .texOffs(162, 74).addBox(-22, -30, 86, 44, 3, 5.98f)
                        // Side panel walls — 26px tall
                        .texOffs(264, 0).addBox(-23, -26, 0.01f, 3, 26, 91.97f)
                        .texOffs(264, 0).addBox(20, -26, 0.01f, 3, 26, 91.97f)
                        // Top side rails
                        .texOffs(330, 0).addBox(-25, -28, -2, 4, 4, 94)
                        .texOffs(330, 0).addBox(21, -28, -2, 4, 4, 94)
                        // Front wall side extensions
                        .texOffs(264, 0).addBox(-23, -26, -22, 3, 22, 22)
                        .texOffs(264, 0).addBox(20, -26, -22, 3, 22, 22)
                        // Hoist trolley beam under floor
                        .texOffs(420, 0).addBox(-12, 2, 4, 6, 6, 84)
                        .texOffs(420, 0).addBox(6, 2, 4, 6, 6, 84),
                PartPose.offset(0, -14, -76));

        // Lateral bolster ribs (every 18px)
        for (int i = 0; i < 5; i++) {
            // For i = 0 to 4 this gives rz = 8, 26, 44, 62, 80, all inside the floor's z range of
            // 0 to 92. As children of the bed, the ribs tilt with it.
            float rz = 8 + i * 18f;
            bed.addOrReplaceChild("bolster_left_" + i,
                    CubeListBuilder.create().texOffs(264, 120).addBox(-25.5f, -26, -1.5f, 2.5f, 26, 3),
                    PartPose.offset(0, 0, rz));
            // The right rib spans x 23 to 25.5, mirroring the left one at -25.5 to -23. Both sit
            // just outside the side walls at ±20 to ±23.
            bed.addOrReplaceChild("bolster_right_" + i,
                    CubeListBuilder.create().texOffs(264, 120).addBox(23, -26, -1.5f, 2.5f, 26, 3),
                    PartPose.offset(0, 0, rz));
        }

        // ══════════════════════════════════════════════════════════════════
        //  HYDRAULIC LIFT RAMS
        // ══════════════════════════════════════════════════════════════════
        PartDefinition hydraulics = root.addOrReplaceChild("hydraulics", CubeListBuilder.create(), PartPose.ZERO);
        // The hydraulics group has no cubes and a zero pose; it only groups the rams. The lower
        // rams pivot at (±7, -3, -32) and the upper ones at (±7, -7, -20), 12px further along z
        // and 4px higher. Each ram body extends toward +z from its pivot, so its xRot tips it up
        // or down about that pivot.
        hydraulics.addOrReplaceChild("ram_lower_left",
                CubeListBuilder.create().texOffs(42, 250).addBox(-2, -1.98f, -2, 4, 3.96f, 28),
                PartPose.offset(-7, -3, -32));
        hydraulics.addOrReplaceChild("ram_upper_left",
                CubeListBuilder.create().texOffs(52, 250).addBox(-1.5f, -1.5f, -1, 3, 3, 30),
                PartPose.offset(-7, -7, -20));
        hydraulics.addOrReplaceChild("ram_lower_right",
                CubeListBuilder.create().texOffs(42, 250).addBox(-1.98f, -1.96f, -1.99f, 3.96f, 3.92f, 27.98f),
                PartPose.offset(7, -3, -32));
        hydraulics.addOrReplaceChild("ram_upper_right",
                CubeListBuilder.create().texOffs(52, 250).addBox(-1.48f, -1.48f, -0.99f, 2.96f, 2.96f, 29.98f),
                PartPose.offset(7, -7, -20));

        // UVs are normalised by these dimensions, so every texOffs above must fit inside 512×512
        // and the texture must be that size to line up.
        return LayerDefinition.create(mesh, 512, 512);
    }

    // ── Wheel builder ─────────────────────────────────────────────────────────
    // Rim, hub and cap are stacked outward on the wheel's outer side
    private static void addAdtWheel(PartDefinition parent, String name, float x, float y, float z, boolean left) {
        // Wheel parts are built around the wheel's own origin, so the xRot set in setupAnim spins
        // the tyre, the face discs and the treads together about the axle at (x, y, z).
        float treadThick = 1.8f;
        float hubThick = 2.4f;
        float capThick = 1.8f;
        // Each face disc leaves a 0.2px gap from the previous layer. Left: inner = -5.5-1.8-0.2 =
        // -7.5, hub = -7.5-2.4-0.2 = -10.1, cap = -10.1-1.8-0.2 = -12.1, with each box then
        // extending toward +x from that corner. Right: inner = 5.7, hub = 5.7+1.8+0.2 = 7.7, cap =
        // 7.7+2.4+0.2 = 10.3. The discs therefore span -7.5..-5.7, -10.1..-7.7 and -12.1..-10.3 on
        // the left, and the mirrored ranges on the right.
        float innerX = left ? -5.5f - treadThick - 0.2f : 5.7f;
        float hubX   = left ? innerX - hubThick   - 0.2f : innerX + treadThick + 0.2f;
        float capX   = left ? hubX   - capThick   - 0.2f : hubX   + hubThick   + 0.2f;

        // The tyre is approximated by crossed boxes: one 28 tall by 12 deep and one 12 tall by 28
        // deep, with two smaller crossed boxes inside. Together they give a roughly round 28px
        // profile across x from -5.5 to 5.5.
        PartDefinition wheel = parent.addOrReplaceChild(name,
                CubeListBuilder.create()
                        .texOffs(400, 200).addBox(-5.5f, -14, -6, 11, 28, 12)
                        .texOffs(400, 200).addBox(-5.25f, -6, -14, 10.5f, 12, 28)
                        .texOffs(400, 242).addBox(-5, -12, -10, 10, 24, 20)
                        .texOffs(400, 242).addBox(-4.75f, -10, -12, 9.5f, 20, 24)
                        .texOffs(450, 200).addBox(innerX, -8, -8, treadThick, 16, 16)
                        .texOffs(450, 234).addBox(hubX, -4, -4, hubThick, 8, 8)
                        .texOffs(450, 252).addBox(capX, -2, -2, capThick, 4, 4),
                PartPose.offset(x, y, z));

        // Six treads rotated in 60° steps (i·π/3) about x go round the whole tyre. Each tread sits
        // at y -14.7, just outside the tyre's 14px half-height, so it stands proud of the surface.
        for (int i = 0; i < 6; i++) {
            float angle = (float) (i * Math.PI / 3.0);
            wheel.addOrReplaceChild("tread_" + i,
                    CubeListBuilder.create().texOffs(450, 262).addBox(-4.8f, -14.7f, -2.4f, 9.6f, 1, 4.8f),
                    PartPose.rotation(angle, 0, 0));
        }
    }

    // ── Round steering wheel builder ──────────────────────────────────────────
    private static void addRoundSteeringWheel(PartDefinition wheel) {
        // Eight short segments placed on a 3.2px circle form a ring around the column that was
        // added with the steering_wheel part.
        int segments = 8;
        float radius = 3.2f;
        for (int i = 0; i < segments; i++) {
            float angle = (float) (i * Math.PI * 2.0 / segments);
            // The angle starts at the top: i=0 gives (0, -3.2), and i=2 (90°) gives (3.2, 0).
            // Rotating each segment about z by the same angle keeps its long x side tangent to the
            // circle.
            float sx = (float) Math.sin(angle) * radius;
            float sy = (float) -Math.cos(angle) * radius;
            wheel.addOrReplaceChild("rim_" + i,
                    CubeListBuilder.create().texOffs(26, 395).addBox(-0.9f, -0.45f, -0.4f, 1.8f, 0.9f, 0.8f),
                    PartPose.offsetAndRotation(sx, sy, 0, 0, 0, angle));
        }
    }

    /**
     * Runs on each render with fresh state. It is stateless: every value comes only from the state
     * argument, so a pose never carries over between calls. Steering, wheel and bed angles are
     * read in degrees.
     */
    @Override
    public void setupAnim(DumpTruckRenderState state) {
        // The wheel rotation is negated before conversion, so the sign of wheelRotation decides
        // which way all six wheels roll about x.
        float wheelRad = (float) Math.toRadians(-state.wheelRotation);
        float steerRad = (float) Math.toRadians(state.steerAngle);

        // Yawing the front tractor turns its cab, front wheels, headlights and beacon about its
        // pose point at z=30, while the rear chassis stays put, which gives the articulated bend.
        frontTractor.yRot = steerRad;

        // The cylinders follow at 0.45 of the steer angle; for example, a 30° steer yaws them
        // 13.5°.
        steerCylinderLeft.yRot  = steerRad * 0.45f;
        steerCylinderRight.yRot = steerRad * 0.45f;

        frontLeftWheel.xRot  = wheelRad;
        frontRightWheel.xRot = wheelRad;
        midLeftWheel.xRot    = wheelRad;
        midRightWheel.xRot   = wheelRad;
        rearLeftWheel.xRot   = wheelRad;
        rearRightWheel.xRot  = wheelRad;

        float bedRad = (float) Math.toRadians(state.bedAngle);
        // The bed tips about its pose point (y -14, z -76), and its bolster ribs tilt with it
        // because they are its children.
        dumpBed.xRot = bedRad;

        // The rams tilt in step with the bed from fixed resting angles. At bedAngle 0 they sit at
        // -16° and -24°; at 40 they reach -16-18 = -34° and -24-27.2 = -51.2°. The upper ram
        // swings faster so the two read as a telescoping cylinder.
        float ramLower = (float) Math.toRadians(-16.0f - state.bedAngle * 0.45f);
        float ramUpper = (float) Math.toRadians(-24.0f - state.bedAngle * 0.68f);
        ramLowerLeft.xRot  = ramLower;
        ramUpperLeft.xRot  = ramUpper;
        ramLowerRight.xRot = ramLower;
        ramUpperRight.xRot = ramUpper;

        // beaconSpin is assigned without conversion, unlike the other angles, so the state must
        // already hold it in radians.
        beaconReflector.yRot   = state.beaconSpin;
        beaconReflector.visible = state.beaconFlash;

        headlights.visible = !state.engineRunning;
        tailLights.visible = !state.engineRunning;
        brakeLights.visible = false;
    }
}
