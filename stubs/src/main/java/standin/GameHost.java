/*
 * Stand-in for the game and its mod loader (not Minecraft itself): builds the mod bus with the
 * real BusBuilder, constructs the mod and its client entry as the loader does, fills the
 * registries and posts the registration events, then plays the game's part for typed lines on a
 * flat world with one operator player. Written for this project's build; see the README.
 */
package standin;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.client.GroundworksDumpTruckClient;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;
import com.brileria.groundworksdumptruck.network.DumpTruckInputPayload;
import com.brileria.groundworksdumptruck.route.DumpTruckRouteManager;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.lwjgl.glfw.GLFW;

public final class GameHost {
    /** Ground blocks fill every y below this, so the ground's top face is at y 64. */
    public static final int GROUND_HEIGHT = 64;
    public static final CommandDispatcher<CommandSourceStack> COMMANDS = new CommandDispatcher<>();
    public static final EntityRenderersEvent.RegisterLayerDefinitions LAYERS = new EntityRenderersEvent.RegisterLayerDefinitions();
    public static final EntityRenderersEvent.RegisterRenderers RENDERERS = new EntityRenderersEvent.RegisterRenderers();
    public static final RegisterGuiLayersEvent GUI = new RegisterGuiLayersEvent();
    public static final BuildCreativeModeTabContentsEvent TOOLS_TAB = new BuildCreativeModeTabContentsEvent(CreativeModeTabs.TOOLS_AND_UTILITIES);
    private static boolean booted;

    public final MinecraftServer server;
    public final ServerLevel level;
    public final ServerPlayer player;
    public final List<String> output = new ArrayList<>();

    /** The loader's part, once per run: the mod bus, the mod, the registries and the registration events. */
    private static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        // GLFW is started with its null platform, so no window or display is opened, unlike the
        // real game client.
        GLFW.glfwInitHint(GLFW.GLFW_PLATFORM, GLFW.GLFW_PLATFORM_NULL);
        GLFW.glfwInit();
        IEventBus modBus = BusBuilder.builder().build();
        new GroundworksDumpTruckMod(modBus);
        new GroundworksDumpTruckClient(modBus);
        // Stands in for the excavator and gradation screen entity types of two other mods,
        // registered here directly with a 3 by 3 size and an entity that keeps no data.
        for (String other : List.of("pw_groundworks_excavator:excavator", "pw_groundworks_gradation_screen:gradation_screen")) {
            ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.parse(other));
            BuiltInRegistries.ENTITY_TYPE.register(key.location(), EntityType.Builder.<OtherModEntity>of(OtherModEntity::new, MobCategory.MISC).sized(3.0F, 3.0F).build(key));
        }
        // Only these three registries get a RegisterEvent, each once; the real loader fires one
        // for every registry.
        modBus.post(new RegisterEvent(Registries.SOUND_EVENT, BuiltInRegistries.SOUND_EVENT));
        modBus.post(new RegisterEvent(Registries.ENTITY_TYPE, BuiltInRegistries.ENTITY_TYPE));
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        // The payload, tab, layer, renderer and HUD events are posted right here on one thread,
        // and most event objects stay in static fields so render can read the layers, renderers
        // and HUD layers back.
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(TOOLS_TAB);
        modBus.post(LAYERS);
        modBus.post(RENDERERS);
        modBus.post(GUI);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(COMMANDS));
    }

    public GameHost(Path worldFolder) {
        boot();
        server = new MinecraftServer(worldFolder, GROUND_HEIGHT);
        level = server.overworld();
        player = new ServerPlayer(level);
        // One player stands at the block centre on the ground top, and the same object is set as
        // the client's player, where the real game keeps a separate client-side player.
        player.setPos(0.5D, GROUND_HEIGHT, 0.5D);
        level.addFreshEntity(player);
        Minecraft.getInstance().player = player;
    }

    public static void main(String[] args) throws Exception {
        Path world = Path.of(args.length > 0 ? args[0] : System.getProperty("dumptruck.world", "run/world"));
        Files.createDirectories(world);
        GameHost host = new GameHost(world);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            host.handle(line.trim());
            host.output.forEach(System.out::println);
            host.output.clear();
        }
    }

    public void handle(String line) {
        String[] a = line.split("\\s+");
        try {
            switch (a[0]) {
                // Commands run as the player with permission level 4, and their feedback lines go
                // into output rather than to chat.
                case "/dumptruck", "/dumptrack" -> COMMANDS.execute(line.substring(1),
                        new CommandSourceStack(player, server, new PermissionSet(4), output::add));
                case "use" -> use(a[1], BlockPos.containing(d(a[2]), d(a[3]), d(a[4])));
                case "ride" -> output.add("ride -> " + nearestTruck().interact(player, InteractionHand.MAIN_HAND));
                case "dismount" -> player.stopRiding();
                // An input line goes through the packet path at once, encoded and decoded in this
                // process rather than sent over a connection.
                case "input" -> ClientPacketDistributor.sendToServer(new DumpTruckInputPayload(f(a[1]), f(a[2]), f(a[3])));
                case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                case "summon" -> summon(Identifier.parse(a[1]), d(a[2]), d(a[3]), d(a[4]), a.length > 5 ? f(a[5]) : 0.0F);
                case "horn" -> DumpTruckRouteManager.onExcavatorHorn(level, d(a[1]), d(a[2]), d(a[3]));
                case "attack" -> player.attack(nearestTruck());
                case "look" -> look();
                case "render" -> render();
                case "save" -> save();
                case "load" -> load();
                default -> output.add("Unknown line: " + line);
            }
        } catch (CommandSyntaxException | RuntimeException e) {
            output.add("Error: " + e.getMessage());
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            level.tick();
            // Each tick runs the level once and then posts the client tick on the game bus, so
            // client handlers see the state after that server step.
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    private void use(String itemName, BlockPos pos) {
        Item item = BuiltInRegistries.ITEM.getValue(itemName.contains(":") ? Identifier.parse(itemName) : GroundworksDumpTruckMod.id(itemName));
        if (item == null) {
            throw new IllegalArgumentException("unknown item " + itemName);
        }
        ItemStack stack = new ItemStack(item, 1);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // A use in this host always clicks the centre of the block's top face.
        Vec3 hit = new Vec3(pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D);
        output.add("use " + item + " -> " + stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, Direction.UP, pos, false)))
                + ", left in hand: " + stack.getCount());
    }

    private void summon(Identifier id, double x, double y, double z, float yaw) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(id);
        Entity entity = type == null ? null : type.create(level, EntitySpawnReason.COMMAND);
        if (entity == null) {
            throw new IllegalArgumentException("cannot summon " + id);
        }
        entity.snapTo(x, y, z, yaw, 0.0F);
        level.addFreshEntity(entity);
        output.add("summoned " + id + " #" + entity.getId());
    }

    public List<GroundworksDumpTruckEntity> trucks() {
        return level.getAllEntities().stream().filter(entity -> entity instanceof GroundworksDumpTruckEntity && !entity.isRemoved()).map(GroundworksDumpTruckEntity.class::cast).toList();
    }

    private GroundworksDumpTruckEntity nearestTruck() {
        return trucks().stream().min(Comparator.comparingDouble(truck -> truck.distanceToSqr(player)))
                .orElseThrow(() -> new IllegalStateException("no truck"));
    }

    private void look() {
        for (GroundworksDumpTruckEntity truck : trucks()) {
            output.add(String.format("%s #%d at (%.2f, %.2f, %.2f) yaw %.1f speed %.3f bed %.1f load %d/%d autopilot %s",
                    EntityType.getKey(truck.getType()), truck.getId(), truck.getX(), truck.getY(), truck.getZ(), truck.getYRot(),
                    truck.getForwardSpeed(), truck.getBedAngle(), truck.storedUnits(), truck.capacity(), truck.getAutopilotState()));
        }
        int lights = 0;
        for (Map.Entry<BlockPos, BlockState> block : level.changedBlocks().entrySet()) {
            BlockPos pos = block.getKey();
            if (block.getValue().isAir() || new Vec3(pos.getX(), pos.getY(), pos.getZ()).distanceToSqr(player.position()) > 48 * 48) {
                continue;
            }
            if (block.getValue().is(Blocks.LIGHT)) {
                lights++;
            } else {
                output.add(BuiltInRegistries.BLOCK.getKey(block.getValue().getBlock()) + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ());
            }
        }
        output.add(lights + " light blocks");
    }

    @SuppressWarnings("unchecked")
    private void render() {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(LAYERS.layers);
        for (GroundworksDumpTruckEntity truck : trucks()) {
            EntityRenderer<GroundworksDumpTruckEntity, net.minecraft.client.renderer.entity.state.EntityRenderState> renderer =
                    (EntityRenderer<GroundworksDumpTruckEntity, net.minecraft.client.renderer.entity.state.EntityRenderState>)
                            ((EntityRendererProvider<GroundworksDumpTruckEntity>) RENDERERS.renderers.get(truck.getType())).create(context);
            var state = renderer.createRenderState();
            renderer.extractRenderState(truck, state, 1.0F);
            SubmitNodeStorage storage = new SubmitNodeStorage();
            renderer.submit(state, new PoseStack(), storage, new CameraRenderState());
            output.add(renderer.getClass().getSimpleName() + " #" + truck.getId() + ":");
            storage.lines.forEach(drawn -> output.add("  " + drawn));
        }
        GuiGraphicsExtractor hud = new GuiGraphicsExtractor();
        GUI.layers.values().forEach(layer -> layer.render(hud, DeltaTracker.ONE));
        hud.lines.forEach(drawn -> output.add("hud " + drawn));
    }

    private void save() throws java.io.UncheckedIOException {
        JsonArray saved = new JsonArray();
        for (GroundworksDumpTruckEntity truck : trucks()) {
            JsonObject data = new JsonObject();
            data.addProperty("id", EntityType.getKey(truck.getType()).toString());
            truck.saveWithoutId(new ValueOutput(data));
            saved.add(data);
        }
        // Trucks are kept as pretty-printed JSON in entities.json at the world root, not in the
        // game's own save files, and no other entities are saved.
        write(server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("entities.json"), new GsonBuilder().setPrettyPrinting().create().toJson(saved));
        output.add("saved " + saved.size() + " trucks");
    }

    private void load() {
        trucks().forEach(Entity::discard);
        level.tick();
        Path file = server.getWorldPath(net.minecraft.world.level.storage.LevelResource.ROOT).resolve("entities.json");
        try {
            for (var element : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject data = element.getAsJsonObject();
                Entity entity = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(data.get("id").getAsString())).create(level, EntitySpawnReason.LOAD);
                entity.load(new ValueInput(data));
                level.addFreshEntity(entity);
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        output.add("loaded " + trucks().size() + " trucks");
    }

    private static void write(Path file, String text) {
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }

    private static float f(String text) {
        return Float.parseFloat(text);
    }

    /** An entity of another mod (the excavator, the gradation screen) that the shuttle looks for. */
    public static final class OtherModEntity extends Entity {
        public OtherModEntity(EntityType<?> type, net.minecraft.world.level.Level level) {
            super(type, level);
        }

        @Override
        protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        }

        @Override
        protected void readAdditionalSaveData(ValueInput input) {
        }

        @Override
        protected void addAdditionalSaveData(ValueOutput output) {
        }
    }
}
