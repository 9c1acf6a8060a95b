/*
 * Renders the articulated dump truck entity in two stages. extractRenderState copies the entity's
 * pose, bed, steering, wheel, load and light flags into a reusable DumpTruckRenderState, and
 * submit then draws from that state alone. submit turns the pose stack by yaw, pitch and roll,
 * flips it into model space, poses the model and submits it as translucent. It then adds
 * full-bright light parts while the engine runs and hands the same stack to
 * ArticulatedTruckBedLoadRenderer before popping it.
 */
package com.brileria.groundworksdumptruck.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.GroundworksDumpTruckClient;
import com.brileria.groundworksdumptruck.client.model.ArticulatedDumpTruckModel;
import com.brileria.groundworksdumptruck.entity.ArticulatedDumpTruckEntity;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public class ArticulatedDumpTruckRenderer extends EntityRenderer<ArticulatedDumpTruckEntity, DumpTruckRenderState> {
    public static final Identifier TEXTURE = GroundworksDumpTruckMod.id("textures/entity/articulated_dump_truck.png");
    /**
     * Packed light with block and sky light both at 15 (0xF000F0), so light parts draw at full
     * brightness whatever the world light is.
     */
    private static final int FULL_BRIGHT = 15728880;

    private final ArticulatedDumpTruckModel model;

    public ArticulatedDumpTruckRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new ArticulatedDumpTruckModel(context.bakeLayer(GroundworksDumpTruckClient.ARTICULATED_DUMP_TRUCK_LAYER));
        this.shadowRadius = 3.4f;
    }

    @Override
    public DumpTruckRenderState createRenderState() {
        return new DumpTruckRenderState();
    }

    @Override
    public void extractRenderState(ArticulatedDumpTruckEntity entity, DumpTruckRenderState state, float partialTicks) {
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
        // The cast makes this a float division: 256 carried of 512 capacity gives 0.5 rather than
        // integer 0.
        state.fillRatio = (float) entity.getCarriedUnits() / entity.getBedCapacity();
        state.engineRunning = entity.isEngineRunning();
        state.braking = entity.isBraking();
        state.dumping = entity.isDumping();
        // Interpolated tick time keeps the spin smooth between ticks: tick 100 at partial 0.5
        // gives 100.5 * 0.75 = 75.375.
        state.beaconSpin = (entity.tickCount + partialTicks) * 0.75F;
        // Integer division by 4 makes the flash alternate every 4 ticks (ticks 0-3 on, 4-7 off),
        // and it stays off while the engine is stopped.
        state.beaconFlash = state.engineRunning && (entity.tickCount / 4) % 2 == 0;
    }

    @Override
    public void submit(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector, CameraRenderState cameraRenderState) {
        stack.pushPose();
        // Yaw goes first so the later pitch and roll turn about the truck's own heading.
        stack.mulPose(Axis.YP.rotationDegrees(-state.baseYaw));
        // Tilts within 0.01 degrees of zero are skipped, which leaves a level truck with only the
        // yaw rotation.
        if (Math.abs(state.basePitch) > 0.01F) {
            stack.mulPose(Axis.XP.rotationDegrees(state.basePitch));
        }
        if (Math.abs(state.baseRoll) > 0.01F) {
            stack.mulPose(Axis.ZP.rotationDegrees(-state.baseRoll));
        }
        // The flip makes model Y point down; because the translate comes after it, -1.5 here lifts
        // the model 1.5 blocks up in world space.
        stack.scale(-1.0F, -1.0F, 1.0F);
        stack.translate(0.0F, -1.5F, 0.0F);
        // One model instance serves every truck of this type, so it is posed again from this state
        // right before each submit.
        this.model.setupAnim(state);
        collector.submitModel(this.model, state, stack, RenderTypes.entityTranslucent(TEXTURE), state.lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor, null);
        submitLights(state, stack, collector);
        // Called before popPose so the bed load gets the same orientation and flip as the body.
        ArticulatedTruckBedLoadRenderer.submit(state, stack, collector);
        stack.popPose();
    }

    private void submitLights(DumpTruckRenderState state, PoseStack stack, SubmitNodeCollector collector) {
        if (!state.engineRunning) {
            return;
        }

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
