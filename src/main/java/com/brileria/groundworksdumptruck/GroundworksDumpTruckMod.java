/*
 * Registers the mod's three truck entity types, their three spawn items and two engine sounds, and
 * connects them to the game. The deferred registers are filled by the static fields when the class
 * loads, but nothing is created until the constructor attaches them to the mod event bus. The
 * constructor also subscribes handlers that run later. One accepts the client-to-server control
 * payload and applies it only to the sender's own truck. Another registers the command tree on the
 * game bus, and a third lists the items in the tools creative tab.
 */
package com.brileria.groundworksdumptruck;

import com.brileria.groundworksdumptruck.command.DumpTruckCommand;
import com.brileria.groundworksdumptruck.entity.ArticulatedDumpTruckEntity;
import com.brileria.groundworksdumptruck.entity.Cat797DumpTruckEntity;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;
import com.brileria.groundworksdumptruck.item.ArticulatedDumpTruckItem;
import com.brileria.groundworksdumptruck.item.Cat797Item;
import com.brileria.groundworksdumptruck.item.DumpTruckItem;
import com.brileria.groundworksdumptruck.network.DumpTruckInputPayload;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod("pw_groundworks_dump_truck")
public class GroundworksDumpTruckMod {
    public static final String MOD_ID = "pw_groundworks_dump_truck";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * These registers only collect suppliers, and the objects they describe exist only after the
     * constructor hands each register to the mod bus.
     */
    public static final DeferredRegister.Entities ENTITY_TYPES = DeferredRegister.createEntities(MOD_ID);
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    public static final DeferredRegister<SoundEvent> SOUND_EVENTS = DeferredRegister.create(Registries.SOUND_EVENT, MOD_ID);

    /**
     * For example, id("engine_loop") gives pw_groundworks_dump_truck:engine_loop, so every key and
     * sound below shares the mod's namespace.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    /**
     * The key's path matches the name passed to register, and the builder's build call receives
     * this same key.
     */
    public static final ResourceKey<EntityType<?>> DUMP_TRUCK_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("dump_truck"));
    public static final DeferredHolder<EntityType<?>, EntityType<GroundworksDumpTruckEntity>> DUMP_TRUCK = ENTITY_TYPES.register(
            "dump_truck",
            () -> EntityType.Builder.of(GroundworksDumpTruckEntity::new, MobCategory.MISC)
                    .sized(3.35F, 3.00F)
                    .clientTrackingRange(12)
                    .build(DUMP_TRUCK_KEY)
    );
    public static final ResourceKey<EntityType<?>> ARTICULATED_DUMP_TRUCK_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("articulated_dump_truck"));
    public static final DeferredHolder<EntityType<?>, EntityType<ArticulatedDumpTruckEntity>> ARTICULATED_DUMP_TRUCK = ENTITY_TYPES.register(
            "articulated_dump_truck",
            () -> EntityType.Builder.of(ArticulatedDumpTruckEntity::new, MobCategory.MISC)
                    .sized(3.60F, 3.80F)
                    .clientTrackingRange(14)
                    .build(ARTICULATED_DUMP_TRUCK_KEY)
    );
    public static final ResourceKey<EntityType<?>> CAT_797_KEY = ResourceKey.create(Registries.ENTITY_TYPE, id("cat_797"));
    public static final DeferredHolder<EntityType<?>, EntityType<Cat797DumpTruckEntity>> CAT_797 = ENTITY_TYPES.register(
            "cat_797",
            () -> EntityType.Builder.of(Cat797DumpTruckEntity::new, MobCategory.MISC)
                    .sized(8.50F, 7.40F)
                    .clientTrackingRange(16)
                    .build(CAT_797_KEY)
    );
    /**
     * A fixed-range event is heard up to 48 blocks away regardless of the volume it is played at;
     * the load sound below uses the same range.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_LOOP = SOUND_EVENTS.register("engine_loop",
            () -> SoundEvent.createFixedRangeEvent(id("engine_loop"), 48.0F));
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_LOAD = SOUND_EVENTS.register("engine_load",
            () -> SoundEvent.createFixedRangeEvent(id("engine_load"), 48.0F));
    /**
     * This reuses the path dump_truck, which does not clash with the entity key because the two
     * live in different registries.
     */
    public static final ResourceKey<Item> DUMP_TRUCK_ITEM_KEY = ResourceKey.create(Registries.ITEM, id("dump_truck"));
    /**
     * With stacksTo(1), each vehicle item occupies its own inventory slot.
     */
    public static final DeferredItem<DumpTruckItem> DUMP_TRUCK_ITEM = ITEMS.register("dump_truck",
            () -> new DumpTruckItem(new Item.Properties().setId(DUMP_TRUCK_ITEM_KEY).stacksTo(1)));
    public static final ResourceKey<Item> ARTICULATED_DUMP_TRUCK_ITEM_KEY = ResourceKey.create(Registries.ITEM, id("articulated_dump_truck"));
    public static final DeferredItem<ArticulatedDumpTruckItem> ARTICULATED_DUMP_TRUCK_ITEM = ITEMS.register("articulated_dump_truck",
            () -> new ArticulatedDumpTruckItem(new Item.Properties().setId(ARTICULATED_DUMP_TRUCK_ITEM_KEY).stacksTo(1)));
    public static final ResourceKey<Item> CAT_797_ITEM_KEY = ResourceKey.create(Registries.ITEM, id("cat_797"));
    public static final DeferredItem<Cat797Item> CAT_797_ITEM = ITEMS.register("cat_797",
            () -> new Cat797Item(new Item.Properties().setId(CAT_797_ITEM_KEY).stacksTo(1)));

    /**
     * The loader passes in the mod bus. The deferred registers must be attached to it here, before
     * registry events fire, or their holders never resolve.
     */
    public GroundworksDumpTruckMod(IEventBus modBus) {
        LOGGER.info("Initializing Northfield's Groundworks Dump Truck for NeoForge MC 26.3...");
        ENTITY_TYPES.register(modBus);
        ITEMS.register(modBus);
        SOUND_EVENTS.register(modBus);
        modBus.addListener(GroundworksDumpTruckMod::registerPayloads);
        modBus.addListener(GroundworksDumpTruckMod::addCreative);
        // Commands go on the game bus rather than the mod bus, because RegisterCommandsEvent is
        // posted there.
        NeoForge.EVENT_BUS.addListener(GroundworksDumpTruckMod::registerCommands);
        LOGGER.info("Northfield's Groundworks Dump Truck initialized successfully.");
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Both sides compare this version string for the payloads registered through this
        // registrar.
        PayloadRegistrar registrar = event.registrar("1");
        // playToServer means the client sends this payload and only the server decodes and handles
        // it.
        registrar.playToServer(
                DumpTruckInputPayload.TYPE,
                DumpTruckInputPayload.CODEC,
                (payload, context) -> {
                    // Only the driver of the ridden truck may steer it. The sender must be a server
                    // player riding a truck entity and must be its driver. Input from passengers or
                    // non-riders is dropped without any reply.
                    if (context.player() instanceof ServerPlayer player && player.getVehicle() instanceof GroundworksDumpTruckEntity truck && truck.isDriver(player)) {
                        // The throttle, steer and bed lift values are passed on exactly as
                        // decoded.
                        truck.setControlInputs(payload.throttle(), payload.steer(), payload.bedLift());
                    }
                }
        );
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        DumpTruckCommand.register(event.getDispatcher());
    }

    private static void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only the tools and utilities tab gets these items. The get calls are valid here because
        // tab contents are built after the registries are filled.
        if (event.getTabKey().equals(CreativeModeTabs.TOOLS_AND_UTILITIES)) {
            event.accept(DUMP_TRUCK_ITEM.get());
            event.accept(ARTICULATED_DUMP_TRUCK_ITEM.get());
            event.accept(CAT_797_ITEM.get());
        }
    }
}
