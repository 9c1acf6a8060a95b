/*
 * The mod's client side, loaded by the game only on the client. On the mod bus it registers the
 * three truck models' layers, the three entity renderers and the HUD layer; on the game bus it
 * reads the driver's controls each client tick (movement keys, or a connected gamepad when no key
 * is held) and sends them to the server as a DumpTruckInputPayload whenever they change.
 */
package com.brileria.groundworksdumptruck.client;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.input.GamepadController;
import com.brileria.groundworksdumptruck.client.model.ArticulatedDumpTruckModel;
import com.brileria.groundworksdumptruck.client.model.Cat797Model;
import com.brileria.groundworksdumptruck.client.model.DumpTruckModel;
import com.brileria.groundworksdumptruck.client.render.ArticulatedDumpTruckRenderer;
import com.brileria.groundworksdumptruck.client.render.Cat797Renderer;
import com.brileria.groundworksdumptruck.client.render.DumpTruckHudOverlay;
import com.brileria.groundworksdumptruck.client.render.DumpTruckRenderer;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;
import com.brileria.groundworksdumptruck.network.DumpTruckInputPayload;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = GroundworksDumpTruckMod.MOD_ID, dist = Dist.CLIENT)
public class GroundworksDumpTruckClient {
    /**
     * Each location pairs a mod-namespaced id with the layer name "main"; registerLayers binds
     * each one to its model's createBodyLayer, so code that looks up one of these three locations
     * gets that truck's mesh.
     */
    public static final ModelLayerLocation DUMP_TRUCK_LAYER = new ModelLayerLocation(GroundworksDumpTruckMod.id("dump_truck"), "main");
    public static final ModelLayerLocation ARTICULATED_DUMP_TRUCK_LAYER = new ModelLayerLocation(GroundworksDumpTruckMod.id("articulated_dump_truck"), "main");
    public static final ModelLayerLocation CAT_797_LAYER = new ModelLayerLocation(GroundworksDumpTruckMod.id("cat_797"), "main");

    /**
     * Last payload handed to the server, starting at all zeros, so a driver who never touches a
     * control sends nothing at all. It is static, so one value is shared by every truck and
     * survives getting out and back in.
     */
    private static DumpTruckInputPayload lastSent = new DumpTruckInputPayload(0.0F, 0.0F, 0.0F);

    /**
     * The three registration listeners go on the mod bus because those are mod-lifecycle events;
     * the control poll goes on the NeoForge game bus, where the client tick events fire.
     */
    public GroundworksDumpTruckClient(IEventBus modBus) {
        modBus.addListener(GroundworksDumpTruckClient::registerLayers);
        modBus.addListener(GroundworksDumpTruckClient::registerRenderers);
        modBus.addListener(GroundworksDumpTruckClient::registerGuiLayers);
        NeoForge.EVENT_BUS.addListener(GroundworksDumpTruckClient::sendControls);
    }

    private static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(DUMP_TRUCK_LAYER, DumpTruckModel::createBodyLayer);
        event.registerLayerDefinition(ARTICULATED_DUMP_TRUCK_LAYER, ArticulatedDumpTruckModel::createBodyLayer);
        event.registerLayerDefinition(CAT_797_LAYER, Cat797Model::createBodyLayer);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(GroundworksDumpTruckMod.DUMP_TRUCK.get(), DumpTruckRenderer::new);
        event.registerEntityRenderer(GroundworksDumpTruckMod.ARTICULATED_DUMP_TRUCK.get(), ArticulatedDumpTruckRenderer::new);
        event.registerEntityRenderer(GroundworksDumpTruckMod.CAT_797.get(), Cat797Renderer::new);
    }

    private static void registerGuiLayers(RegisterGuiLayersEvent event) {
        event.registerAboveAll(DumpTruckHudOverlay.ID, DumpTruckHudOverlay::renderHud);
    }

    /** Only the driver sends; keys win over the gamepad, which is read only when no key is held. */
    private static void sendControls(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        // Leaves early unless the local player is riding a GroundworksDumpTruckEntity (or a
        // subclass) as its first passenger. Other passengers and players on foot therefore never
        // send control packets.
        if (client.player == null || !(client.player.getVehicle() instanceof GroundworksDumpTruckEntity truck) || !truck.isDriver(client.player)) {
            return;
        }
        Options options = client.options;
        // Each axis comes out as +1, -1 or 0. Holding both keys of a pair cancels to 0. Bed lift
        // uses jump to raise and sprint to lower.
        float throttle = axis(options.keyUp, options.keyDown);
        float steer = axis(options.keyRight, options.keyLeft);
        float bedLift = axis(options.keyJump, options.keySprint);
        // One key on any axis switches the pad off for all three axes. For example, holding jump
        // while the stick steers leaves steer at 0 from the keys.
        if (throttle == 0.0F && steer == 0.0F && bedLift == 0.0F && GamepadController.isConnected()) {
            throttle = GamepadController.throttle();
            steer = GamepadController.steer();
            bedLift = GamepadController.bedLift();
        }
        DumpTruckInputPayload payload = new DumpTruckInputPayload(throttle, steer, bedLift);
        // A packet goes out only when a value changes, so a key held for many ticks produces one
        // packet, not one per tick. The server hears nothing more until the inputs differ again.
        if (!payload.equals(lastSent)) {
            ClientPacketDistributor.sendToServer(payload);
            lastSent = payload;
        }
    }

    private static float axis(KeyMapping positive, KeyMapping negative) {
        // Example: forward held alone gives 1 - 0 = 1, and forward with back held gives 1 - 1 = 0.
        return (positive.isDown() ? 1.0F : 0.0F) - (negative.isDown() ? 1.0F : 0.0F);
    }
}
