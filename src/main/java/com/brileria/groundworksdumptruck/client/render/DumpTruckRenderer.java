/*
 * Renders the base dump truck entity: extractRenderState copies entity values into a
 * DumpTruckRenderState, and submit draws from that state alone. submit orients and flips the pose
 * stack, poses the model, then submits the body, the lights and the bed load. Lights are placed
 * per group: headlights are shifted along Z, and tail and brake lights pass through the dump bed
 * and tailgate transforms so they follow a raised bed. Each light part is drawn as a single-part
 * model with the eyes render type at full brightness.
 */
package com.brileria.groundworksdumptruck.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.GroundworksDumpTruckClient;
import com.brileria.groundworksdumptruck.client.model.DumpTruckModel;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Unit;

public class DumpTruckRenderer extends EntityRenderer<GroundworksDumpTruckEntity, DumpTruckRenderState> {
    public static final Identifier TEXTURE = GroundworksDumpTruckMod.id("textures/entity/dump_truck.png");
    private static final int FULL_BRIGHT = 15728880;

    private final DumpTruckModel model;

    public DumpTruckRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new DumpTruckModel(context.bakeLayer(GroundworksDumpTruckClient.DUMP_TRUCK_LAYER));
        this.shadowRadius = 2.25f;
    }

    @Override
    public DumpTruckRenderState createRenderState() {
        return new DumpTruckRenderState();
    }

    @Override
    public void extractRenderState(GroundworksDumpTruckEntity entity, DumpTruckRenderState state, float partialTicks) {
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
        // Float division of carried units by capacity: 128 of 512 gives 0.25, which the bed load
        // renderer receives through the state.
        state.fillRatio = (float) entity.getCarriedUnits() / entity.getBedCapacity();
        state.engineRunning = entity.isEngineRunning();
        state.braking = entity.isBraking();
        state.dumping = entity.isDumping();
        state.beaconSpin = (entity.tickCount + partialTicks) * 0.7F;
        // Whole ticks only, so the flash flips every 4 ticks and is always off while the engine is
        // stopped.
        state.beaconFlash = state.engineRunning && (entity.tickCount / 4) % 2 == 0;
    }

    @Override
    public void submit(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        stack.pushPose();
        stack.mulPose(Axis.YP.rotationDegrees(-state.baseYaw));
        if (Math.abs(state.basePitch) > 0.01F) {
            stack.mulPose(Axis.XP.rotationDegrees(state.basePitch));
        }
        if (Math.abs(state.baseRoll) > 0.01F) {
            stack.mulPose(Axis.ZP.rotationDegrees(-state.baseRoll));
        }
        stack.scale(-1.0F, -1.0F, 1.0F);
        stack.translate(0.0F, -1.5F, 0.0F);
        // The dump bed and tailgate poses that submitLights reuses also come from this call, so it
        // must run before the lights.
        this.model.setupAnim(state);
        collector.submitModel(this.model, state, stack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        submitLights(state, stack, collector);
        ArticulatedTruckBedLoadRenderer.submit(state, stack, collector);
        stack.popPose();
    }

    private void submitLights(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector) {
        if (!state.engineRunning) {
            return;
        }

        stack.pushPose();
        // This offset applies only to the headlights; it is popped before the tail lights are
        // placed.
        stack.translate(0.0F, 0.0F, 0.25F);
        // Forced visible so the part renders no matter what visibility the model last had.
        this.model.headlights().visible = true;
        submitEmissivePart(this.model.headlights(), stack, collector);
        stack.popPose();

        stack.pushPose();
        // The bed transform and then the tailgate transform, composed in that order, so the tail
        // lights take the bed's tilt plus the tailgate's own pose.
        this.model.dumpBed().translateAndRotate(stack);
        this.model.tailgate().translateAndRotate(stack);
        this.model.tailLights().visible = true;
        submitEmissivePart(this.model.tailLights(), stack, collector);
        // Brake lights share the tailgate transform and are drawn only while braking.
        if (state.braking) {
            this.model.brakeLights().visible = true;
            submitEmissivePart(this.model.brakeLights(), stack, collector);
        }
        stack.popPose();
    }

    /**
     * Wraps one part in a new Model.Simple whose render-type function always returns eyes, with
     * Unit as the model state because the part needs no animation; FULL_BRIGHT and no overlay keep
     * it lit even in darkness.
     */
    private void submitEmissivePart(ModelPart part, PoseStack stack, SubmitNodeCollector collector) {
        collector.submitModel(new Model.Simple(part, ignored -> RenderTypes.eyes(TEXTURE)), Unit.INSTANCE, stack, RenderTypes.eyes(TEXTURE), FULL_BRIGHT, OverlayTexture.NO_OVERLAY, -1, null);
    }
}
