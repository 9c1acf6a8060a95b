/*
 * Registers the server command "dumptruck" (with the alias "dumptrack") and turns each subcommand
 * into an action on one dump truck entity or on the shared route store. Most handlers first
 * resolve a target truck from the calling player: the truck they ride, else one their view ray
 * hits, else the nearest nearby one. They then delegate to the truck's bed methods or its
 * autopilot and report through translatable chat messages. Handlers return 1 on success and 0 on
 * failure, which Brigadier passes back as the command result. Route listing and deletion go
 * straight to the route manager and need no truck.
 */
package com.brileria.groundworksdumptruck.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.brileria.groundworks.api.material.GranularMaterial;
import com.brileria.groundworks.api.material.GranularMaterialRegistry;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;
import com.brileria.groundworksdumptruck.route.DumpTruckAutopilot;
import com.brileria.groundworksdumptruck.route.DumpTruckRoute;
import com.brileria.groundworksdumptruck.route.DumpTruckRouteManager;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static-only holder for the command tree and its handlers; the private constructor stops
 * instantiation.
 */
public final class DumpTruckCommand {

    private DumpTruckCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Only the "fill" branch carries a permission requirement in this tree; every other branch
        // is open to any source. Brigadier tries a literal child before an argument sibling, so
        // "fill gravel" hits the fixed entry and only unmatched words fall through to the name
        // lookup. Likewise, "record start" and "record stop" are read as subcommands, never as
        // route names.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("dumptruck")

                // fill <material>
                .then(Commands.literal("fill")
                        .requires(source -> source.permissions().hasPermission(Permissions.COMMANDS_MODERATOR))
                        .then(Commands.literal("gravel")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.GRAVEL, "gravel")))
                        .then(Commands.literal("gold_gravel")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.GRAVEL, "gold_gravel")))
                        .then(Commands.literal("sand")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.SAND, "sand")))
                        .then(Commands.literal("dirt")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.DIRT, "dirt")))
                        .then(Commands.literal("cobblestone")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.COBBLESTONE, "cobblestone")))
                        .then(Commands.literal("asphalt")
                                .executes(ctx -> fillMaterial(ctx.getSource(), GranularMaterialRegistry.byName("asphalt"), "asphalt")))
                        .then(Commands.argument("material", StringArgumentType.word())
                                .executes(ctx -> fillByMaterialName(ctx.getSource(), StringArgumentType.getString(ctx, "material")))))

                // route record / play / loop / stop / list / delete
                .then(Commands.literal("route")
                        .then(Commands.literal("record")
                                .executes(ctx -> startRecord(ctx.getSource(), "default"))
                                .then(Commands.literal("start")
                                        .executes(ctx -> startRecord(ctx.getSource(), "default"))
                                        .then(Commands.argument("name", StringArgumentType.word())
                                                .executes(ctx -> startRecord(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                                .then(Commands.literal("stop")
                                        .executes(ctx -> stopRecord(ctx.getSource()))))
                        .then(Commands.literal("play")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> playRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false, false))
                                        .then(Commands.literal("force")
                                                .executes(ctx -> playRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false, true)))))
                        .then(Commands.literal("loop")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> playRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"), true, false))))
                        .then(Commands.literal("stop")
                                .executes(ctx -> stopAutopilot(ctx.getSource())))
                        .then(Commands.literal("list")
                                .executes(ctx -> listRoutes(ctx.getSource())))
                        .then(Commands.literal("delete")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> deleteRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"))))))

                // Top-level shortcuts
                .then(Commands.literal("record")
                        .executes(ctx -> startRecord(ctx.getSource(), "default"))
                        .then(Commands.literal("start")
                                .executes(ctx -> startRecord(ctx.getSource(), "default"))
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(ctx -> startRecord(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                        .then(Commands.literal("stop")
                                .executes(ctx -> stopRecord(ctx.getSource())))
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> startRecord(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))

                .then(Commands.literal("play")
                        .then(Commands.argument("name", StringArgumentType.word())
                                .executes(ctx -> playRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false, false))
                                .then(Commands.literal("force")
                                        .executes(ctx -> playRoute(ctx.getSource(), StringArgumentType.getString(ctx, "name"), false, true)))))

                .then(Commands.literal("stop")
                        .executes(ctx -> stopAutopilot(ctx.getSource())))

                // Shuttle mode
                .then(Commands.literal("shuttle")
                        .executes(ctx -> startShuttle(ctx.getSource()))
                        .then(Commands.literal("start")
                                .executes(ctx -> startShuttle(ctx.getSource())))
                        .then(Commands.literal("stop")
                                .executes(ctx -> stopAutopilot(ctx.getSource())))
                        .then(Commands.literal("status")
                                .executes(ctx -> showStatus(ctx.getSource()))))

                // status / info
                .then(Commands.literal("status")
                        .executes(ctx -> showStatus(ctx.getSource())));

        // Register canonical name
        var node = dispatcher.register(root);

        // Register alias
        var alias = Commands.literal("dumptrack").redirect(node);
        // The alias redirects to the root node, so everything after "dumptrack" is parsed against
        // the same children as "dumptruck".
        dispatcher.register(alias);
    }

    // ── Fill commands ───────────────────────────────────────────────────────

    private static int fillMaterial(CommandSourceStack source, GranularMaterial material, String name) {
        // The truck lookup runs before the material check, so with no target truck the caller sees
        // the truck message even when the material name is also invalid.
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        // An id of 0 is treated the same as a missing registry entry.
        if (material == null || material.id() == 0) {
            source.sendFailure(Component.literal("Material '" + name + "' is not available in registry."));
            return 0;
        }

        // A bed may hold only one material: if the units of this material differ from the total
        // stored, something else is mixed in. For example, 40 stored units that are all sand pass
        // a sand fill, but 30 sand plus 10 dirt are rejected.
        if (!truck.isEmpty() && truck.storedComposition().unitsOf(material.id()) != truck.storedUnits()) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.empty_bed_first"));
            return 0;
        }

        // Requests exactly the free space, e.g. capacity 100 with 40 stored asks for 60. The reply
        // reports the amount the truck actually accepted, together with its new fill level.
        int needed = truck.capacity() - truck.storedUnits();
        int added = truck.acceptMaterial(material, needed);

        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.material_filled",
                name, truck.storedUnits(), truck.capacity(), added
        ), false);
        return 1;
    }

    /**
     * Looks the name up in lowercase first and uses the alias table only when that lookup fails.
     * The original spelling is still passed on for the reply text.
     */
    private static int fillByMaterialName(CommandSourceStack source, String materialName) {
        GranularMaterial mat = GranularMaterialRegistry.byName(materialName.toLowerCase());
        if (mat == null || mat.id() == 0) {
            // Fallback for common names
            mat = switch (materialName.toLowerCase()) {
                case "gravel" -> GranularMaterialRegistry.GRAVEL;
                case "gold_gravel" -> GranularMaterialRegistry.GRAVEL;
                case "sand", "red_sand" -> GranularMaterialRegistry.SAND;
                case "dirt", "coarse_dirt", "earth" -> GranularMaterialRegistry.DIRT;
                case "cobblestone", "stone", "rock" -> GranularMaterialRegistry.COBBLESTONE;
                case "asphalt" -> GranularMaterialRegistry.byName("asphalt");
                default -> null;
            };
        }
        // A null material from both lookups reaches fillMaterial, which reports it as unavailable.
        return fillMaterial(source, mat, materialName);
    }

    /**
     * Fills with the same registry entry and label that the "gold_gravel" literal in the tree
     * uses.
     */
    private static int fillGoldGravel(CommandSourceStack source) {
        return fillMaterial(source, GranularMaterialRegistry.GRAVEL, "gold_gravel");
    }

    /**
     * Same path as the "asphalt" literal: the entry is resolved by name at call time, so a missing
     * registry entry gives the unavailable failure.
     */
    private static int fillAsphalt(CommandSourceStack source) {
        return fillMaterial(source, GranularMaterialRegistry.byName("asphalt"), "asphalt");
    }

    /**
     * Find the dump truck the player is either mounted on, or looking at (within ~14 blocks).
     */
    private static GroundworksDumpTruckEntity findTargetTruck(CommandSourceStack source) {
        // Non-player sources, such as the console or command blocks, never resolve a truck, so
        // every truck-bound subcommand fails for them.
        if (!(source.getEntity() instanceof ServerPlayer player)) {
            return null;
        }

        // First: if mounted on a truck use it
        if (player.getVehicle() instanceof GroundworksDumpTruckEntity mounted) {
            // Riding a truck takes priority over aiming at another one.
            return mounted;
        }

        // Second: raycast / find looked-at truck
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getViewVector(1.0f);
        // The ray runs from the eye 14 blocks along the look direction; this end point bounds the
        // precise hit test below.
        Vec3 end = eye.add(look.scale(14.0));

        // Broad-phase box: the player's box is stretched along the ray and then padded by 2, so
        // trucks whose bodies only graze the ray are still collected.
        AABB searchBox = player.getBoundingBox()
                .expandTowards(look.scale(14.0))
                .inflate(2.0);

        List<GroundworksDumpTruckEntity> trucks = player.level().getEntitiesOfClass(
                GroundworksDumpTruckEntity.class, searchBox
        );

        for (GroundworksDumpTruckEntity truck : trucks) {
            // The 0.5 padding makes near misses at the edge of the model count as hits. The first
            // truck in list order whose box the ray crosses wins, which need not be the closest
            // one.
            AABB truckBox = truck.getBoundingBox().inflate(0.5);
            Optional<Vec3> hit = truckBox.clip(eye, end);
            if (hit.isPresent()) {
                return truck;
            }
        }

        // Fallback: nearest within 8 blocks
        List<GroundworksDumpTruckEntity> nearby = player.level().getEntitiesOfClass(
                GroundworksDumpTruckEntity.class, player.getBoundingBox().inflate(8.0)
        );
        // The fallback ignores view direction. It uses an axis-aligned box padded by 8, so
        // diagonal candidates can lie slightly farther than 8 blocks, and sorting by squared
        // distance picks the closest of them.
        if (!nearby.isEmpty()) {
            nearby.sort(Comparator.comparingDouble(t -> t.distanceToSqr(player)));
            return nearby.get(0);
        }

        // Null here is the shared signal for the "must be in or looking at" failure.
        return null;
    }

    // ── Route commands ──────────────────────────────────────────────────────

    private static int startRecord(CommandSourceStack source, String routeName) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        // Recording is keyed by the given name, with "default" used when the command omits it.
        truck.getAutopilot().startRecording(routeName);
        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.record_started",
                truck.getId(), routeName
        ), false);
        return 1;
    }

    private static int stopRecord(CommandSourceStack source) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        DumpTruckAutopilot autopilot = truck.getAutopilot();
        // Without this check, a stop with no active recording would go on to the route handling
        // below.
        if (!autopilot.isRecording()) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.not_recording"));
            return 0;
        }

        // The server is handed to the autopilot along with the stop request. A null or
        // waypoint-free result is reported as a failure rather than as a saved route.
        DumpTruckRoute route = autopilot.stopRecording(source.getServer());
        if (route == null || route.isEmpty()) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.no_waypoints"));
            return 0;
        }

        // Picks the yes/none label for the reply depending on whether the recorded route includes
        // any dumping.
        Component dumpingStatus = route.hasDumping()
                ? Component.translatable("command.pw_groundworks_dump_truck.yes")
                : Component.translatable("command.pw_groundworks_dump_truck.none");
        // The reply lists the truck id, route name, waypoint count, total length in meters and the
        // dumping label.
        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.record_stopped",
                truck.getId(), route.name(), route.size(), route.totalLengthMeters(),
                dumpingStatus
        ), false);
        return 1;
    }

    private static int playRoute(CommandSourceStack source, String routeName, boolean loop, boolean forceStart) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        // Routes are fetched per server by name, so any truck can replay a route recorded by
        // another truck.
        DumpTruckRoute route = DumpTruckRouteManager.getRoute(source.getServer(), routeName);
        // A missing route and an empty route give the same "not found" message.
        if (route == null || route.isEmpty()) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.route_not_found", routeName));
            return 0;
        }

        // The "loop" branch always passes forceStart false, so looping and forcing cannot be
        // combined from the command.
        truck.getAutopilot().startPlayback(route, loop, forceStart);
        // The state right after startPlayback chooses the reply: if the autopilot holds in
        // WAITING_FOR_LOAD, the player is told the route is loaded and waiting, not that it has
        // started.
        if (truck.getAutopilot().getState() == DumpTruckAutopilot.AutopilotState.WAITING_FOR_LOAD) {
            source.sendSuccess(() -> Component.translatable(
                    "command.pw_groundworks_dump_truck.route_loaded_waiting",
                    truck.getId(), routeName
            ), false);
        } else {
            source.sendSuccess(() -> Component.translatable(
                    "command.pw_groundworks_dump_truck.route_started",
                    truck.getId(), routeName
            ), false);
        }
        return 1;
    }

    private static int startShuttle(CommandSourceStack source) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        // Shuttle mode needs the server-side level. The pattern binding both checks for it and
        // names it, and a truck outside a server level gets the same failure as a missing truck.
        if (truck == null || !(truck.level() instanceof ServerLevel level)) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }
        // The switch expression must cover every result constant, so a new constant in the
        // autopilot's shuttle result stops this from compiling until it is handled here.
        return switch (truck.getAutopilot().startShuttle(level)) {
            case ARMED -> {
                source.sendSuccess(() -> Component.translatable(
                        "command.pw_groundworks_dump_truck.shuttle_armed", truck.getId()), false);
                yield 1;
            }
            // A missing screen is still reported through sendSuccess and counted as success (1),
            // unlike a missing excavator.
            case NO_SCREEN -> {
                source.sendSuccess(() -> Component.translatable(
                        "command.pw_groundworks_dump_truck.shuttle_no_screen", truck.getId()), false);
                yield 1;
            }
            case NO_EXCAVATOR -> {
                source.sendFailure(Component.translatable(
                        "command.pw_groundworks_dump_truck.no_excavator"));
                yield 0;
            }
        };
    }

    /**
     * Shared by "stop", "route stop" and "shuttle stop", so all three end recording, playback or
     * shuttling in the same way.
     */
    private static int stopAutopilot(CommandSourceStack source) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        truck.getAutopilot().stop();
        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.stopped", truck.getId()
        ), false);
        return 1;
    }

    /**
     * Combines the autopilot's own report text with the bed load, fill percentage and bed angle.
     */
    private static int showStatus(CommandSourceStack source) {
        GroundworksDumpTruckEntity truck = findTargetTruck(source);
        if (truck == null) {
            source.sendFailure(Component.translatable("command.pw_groundworks_dump_truck.must_be_in_or_looking_at"));
            return 0;
        }

        // The fill ratio is scaled to a percentage for display, e.g. 0.42 becomes 42.0.
        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.status_full",
                truck.getId(), truck.getAutopilot().getStatusReport(),
                truck.storedUnits(), truck.capacity(),
                truck.getFillRatio() * 100f, truck.getBedAngle()
        ), false);
        return 1;
    }

    /**
     * No truck is needed, so this works from any source that has a server.
     */
    private static int listRoutes(CommandSourceStack source) {
        List<String> names = DumpTruckRouteManager.listRouteNames(source.getServer());
        if (names.isEmpty()) {
            // An empty store is still a successful command (1); only the message changes.
            source.sendSuccess(() -> Component.translatable("command.pw_groundworks_dump_truck.no_routes"), false);
            return 1;
        }

        // Names are joined with ", " in the order the manager returns them, and the count is
        // reported alongside.
        source.sendSuccess(() -> Component.translatable(
                "command.pw_groundworks_dump_truck.routes_list",
                names.size(), String.join(", ", names)
        ), false);
        return 1;
    }

    /**
     * Works without a truck; the manager's boolean result decides between the deleted reply and
     * the not-found reply.
     */
    private static int deleteRoute(CommandSourceStack source, String routeName) {
        boolean deleted = DumpTruckRouteManager.deleteRoute(source.getServer(), routeName);
        if (deleted) {
            source.sendSuccess(() -> Component.translatable(
                    "command.pw_groundworks_dump_truck.route_deleted", routeName
            ), false);
            return 1;
        } else {
            source.sendFailure(Component.translatable(
                    "command.pw_groundworks_dump_truck.route_not_found_delete", routeName
            ));
            // Returning 0 marks the command as failed when no route of that name existed.
            return 0;
        }
    }
}
