/*
 * Renders the Cat797DumpTruckEntity by copying the entity's live values into a
 * DumpTruckRenderState in extractRenderState and then drawing only from that state in submit.
 * submit orients and flips the pose stack, poses and submits the translucent model, adds
 * full-bright light parts while the engine runs, and passes the transformed stack to
 * ArticulatedTruckBedLoadRenderer before restoring it.
 */
package com.brileria.groundworksdumptruck.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.GroundworksDumpTruckClient;
import com.brileria.groundworksdumptruck.client.model.Cat797Model;
import com.brileria.groundworksdumptruck.entity.Cat797DumpTruckEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class Cat797Renderer extends EntityRenderer<Cat797DumpTruckEntity, DumpTruckRenderState> {
    public static final Identifier TEXTURE = GroundworksDumpTruckMod.id("textures/entity/cat_797.png");
    private static final int FULL_BRIGHT = 15728880;

    private final Cat797Model model;

    public Cat797Renderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new Cat797Model(context.bakeLayer(GroundworksDumpTruckClient.CAT_797_LAYER));
        this.shadowRadius = 6.0f;
    }

    @Override
    public DumpTruckRenderState createRenderState() {
        return new DumpTruckRenderState();
    }

    @Override
    public void extractRenderState(Cat797DumpTruckEntity entity, DumpTruckRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.baseYaw = entity.getYRot(partialTicks);
        state.basePitch = entity.getVehiclePitch();
        state.baseRoll = entity.getVehicleRoll();
        state.bedAngle = entity.getBedAngle();
        state.steerAngle = entity.getSteerAngle();
        state.forwardSpeed = entity.getForwardSpeed();
        state.wheelRotation = entity.getWheelRotation();
        state.carriedMaterialId = entity.getCarriedMaterialId();
        state.carriedUnits = entity.getCarriedUnits();
        state.dirtUnits = entity.getDirtUnits();
        state.sandUnits = entity.getSandUnits();
        state.gravelUnits = entity.getGravelUnits();
        state.cobblestoneUnits = entity.getCobblestoneUnits();
        // Carried units over bed capacity as a float, for example 300 of 1200 gives 0.25; nothing
        // clamps it here, whereas the HUD clamps its own ratio.
        state.fillRatio = (float) entity.getCarriedUnits() / entity.getBedCapacity();
        state.engineRunning = entity.isEngineRunning();
        state.braking = entity.isBraking();
        state.dumping = entity.isDumping();
        // Turns slightly slower per tick than the 0.75 factor of the articulated truck: 20.0 ticks
        // gives 14.0 here.
        state.beaconSpin = (entity.tickCount + partialTicks) * 0.7F;
        // The flash phase uses whole ticks only, so it switches on 4-tick boundaries: tickCount 8
        // gives 8 / 4 = 2, which is even, so the flash is on.
        state.beaconFlash = state.engineRunning && (entity.tickCount / 4) % 2 == 0;
    }

    @Override
    public void submit(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        stack.pushPose();
        // Yaw is negated and applied before pitch and roll, so both tilts happen about the yawed
        // axes.
        stack.mulPose(Axis.YP.rotationDegrees(-state.baseYaw));
        if (Math.abs(state.basePitch) > 0.01F) {
            stack.mulPose(Axis.XP.rotationDegrees(state.basePitch));
        }
        if (Math.abs(state.baseRoll) > 0.01F) {
            stack.mulPose(Axis.ZP.rotationDegrees(-state.baseRoll));
        }
        // After this flip model Y points down, so the -1.5 translate that follows moves the model
        // up 1.5 blocks in the world.
        stack.scale(-1.0F, -1.0F, 1.0F);
        stack.translate(0.0F, -1.5F, 0.0F);
        // Must come before submitModel because the shared model holds the part poses the collector
        // reads.
        this.model.setupAnim(state);
        collector.submitModel(this.model, state, stack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        submitLights(state, stack, collector);
        ArticulatedTruckBedLoadRenderer.submit(state, stack, collector);
        stack.popPose();
    }

    /**
     * Draws nothing with the engine off; otherwise headlights and tail lights are submitted with
     * the cutout type at FULL_BRIGHT, and brake lights are added only while braking.
     */
    private void submitLights(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector) {
        if (!state.engineRunning) {
            return;
        }
        // This push and pop wrap no transforms, so the parts draw at the body's current pose.
        stack.pushPose();
        this.model.headlights().visible = true;
        collector.submitModelPart(this.model.headlights(), stack, RenderTypes.entityCutout(TEXTURE), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
        this.model.tailLights().visible = true;
        collector.submitModelPart(this.model.tailLights(), stack, RenderTypes.entityCutout(TEXTURE), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
        if (state.braking) {
            this.model.brakeLights().visible = true;
            collector.submitModelPart(this.model.brakeLights(), stack, RenderTypes.entityCutout(TEXTURE), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
        }
        stack.popPose();
    }
}
