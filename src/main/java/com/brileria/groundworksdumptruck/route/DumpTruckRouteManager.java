/*
 * Keeps routes in a static cache backed by one JSON file per route in a per-world folder, plus an
 * in-memory map of station shifts per route name that is never written to disk; both are emptied
 * when another world's folder is opened. Reads check the cache first and fall back to parsing the
 * file, and saves fill the cache before writing. A route's name becomes its file name only after a
 * check that the resolved path stays inside the routes folder. A separate entry point relays an
 * excavator horn signal to nearby trucks.
 */
package com.brileria.groundworksdumptruck.route;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Static helper that saves and loads {@link DumpTruckRoute}s as JSON files under
 * {@code <world>/pw_groundworks_routes/<name>.json}.
 */
public final class DumpTruckRouteManager {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by route name; entries are removed by deleteRoute, and all of them when another
     * world's routes folder is opened.
     */
    private static final Map<String, DumpTruckRoute> CACHED_ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, Vec3> ROUTE_STATION_SHIFTS = new ConcurrentHashMap<>();
    private static Path cachedRoutesDirectory;

    private DumpTruckRouteManager() {}

    public static void setRouteStationShift(String routeName, Vec3 shift) {
        // Null or blank names and null shifts are ignored, so lookups for them fall back to
        // Vec3.ZERO.
        if (routeName == null || routeName.isBlank() || shift == null) return;
        ROUTE_STATION_SHIFTS.put(routeName, shift);
    }

    public static Vec3 getRouteStationShift(String routeName) {
        if (routeName == null || routeName.isBlank()) return Vec3.ZERO;
        return ROUTE_STATION_SHIFTS.getOrDefault(routeName, Vec3.ZERO);
    }

    // -----------------------------------------------------------------------
    // Storage
    // -----------------------------------------------------------------------

    public static Path getRoutesDirectory(MinecraftServer server) {
        Path root = server.getWorldPath(LevelResource.ROOT);
        Path routesDir = root.resolve("pw_groundworks_routes");
        if (!routesDir.equals(cachedRoutesDirectory)) {
            CACHED_ROUTES.clear();
            ROUTE_STATION_SHIFTS.clear();
            cachedRoutesDirectory = routesDir;
        }
        // A failure to create the folder is only logged and the path is still returned, so later
        // reads and writes fail and log on their own.
        if (!Files.exists(routesDir)) {
            try { Files.createDirectories(routesDir); }
            catch (Exception e) { GroundworksDumpTruckMod.LOGGER.error("Failed to create routes directory: {}", routesDir, e); }
        }
        return routesDir;
    }

    private static Path resolveRouteFile(Path dir, String name) {
        Path base = dir.toAbsolutePath().normalize();
        // Normalising collapses "..", so a name like "../x" resolves outside base, fails
        // startsWith and returns null. The equals check also rejects any name that reduces to the
        // folder itself.
        Path file = base.resolve(name + ".json").normalize();
        if (!file.startsWith(base) || file.equals(base)) return null;
        return file;
    }

    // -----------------------------------------------------------------------
    // Read / write
    // -----------------------------------------------------------------------

    public static boolean saveRoute(MinecraftServer server, DumpTruckRoute route) {
        if (route == null || route.isEmpty()) return false;
        Path dir  = getRoutesDirectory(server);
        Path file = resolveRouteFile(dir, route.name());
        if (file == null) return false;
        // The cache is filled before the write, so if writing fails the route can still be found
        // by getRoute and is listed by listRouteNames, even though this method returns false.
        CACHED_ROUTES.put(route.name(), route);
        try (Writer writer = Files.newBufferedWriter(file)) {
            GSON.toJson(route.toJson(), writer);
            GroundworksDumpTruckMod.LOGGER.info("Saved route '{}' ({} waypoints, {}m) to {}",
                    route.name(), route.size(), String.format("%.1f", route.totalLengthMeters()), file);
            return true;
        } catch (Exception e) {
            GroundworksDumpTruckMod.LOGGER.error("Failed to write route file: {}", file, e);
            return false;
        }
    }

    public static DumpTruckRoute getRoute(MinecraftServer server, String name) {
        if (name == null || name.isBlank()) return null;
        Path dir  = getRoutesDirectory(server);
        DumpTruckRoute cached = CACHED_ROUTES.get(name);
        if (cached != null) return cached;
        Path file = resolveRouteFile(dir, name);
        if (file == null || !Files.exists(file)) return null;
        try (Reader reader = Files.newBufferedReader(file)) {
            JsonObject json   = JsonParser.parseReader(reader).getAsJsonObject();
            DumpTruckRoute loaded = DumpTruckRoute.fromJson(json);
            // The route is cached under the name stored in the file, which can differ from the
            // requested name; in that case later requests by the requested name miss the cache and
            // read the file again.
            CACHED_ROUTES.put(loaded.name(), loaded);
            return loaded;
        } catch (Exception e) {
            GroundworksDumpTruckMod.LOGGER.error("Failed to read route file: {}", file, e);
            return null;
        }
    }

    public static List<String> listRouteNames(MinecraftServer server) {
        // The TreeSet merges cached names with file names, removing duplicates and sorting them
        // alphabetically.
        Path dir = getRoutesDirectory(server);
        Set<String> names = new TreeSet<>(CACHED_ROUTES.keySet());
        if (Files.exists(dir)) {
            try (Stream<Path> stream = Files.list(dir)) {
                stream.filter(p -> p.toString().endsWith(".json"))
                      .forEach(p -> {
                          String fileName = p.getFileName().toString();
                          // Drops the five-character ".json" suffix, so "quarry.json" becomes
                          // "quarry".
                          names.add(fileName.substring(0, fileName.length() - 5));
                      });
            } catch (Exception e) {
                GroundworksDumpTruckMod.LOGGER.error("Failed to list route directory: {}", dir, e);
            }
        }
        return new ArrayList<>(names);
    }

    public static boolean deleteRoute(MinecraftServer server, String name) {
        // The cache entry is removed even when no file exists, and true is returned only when a
        // file was actually deleted.
        CACHED_ROUTES.remove(name);
        Path dir  = getRoutesDirectory(server);
        Path file = resolveRouteFile(dir, name);
        if (file != null && Files.exists(file)) {
            try { Files.delete(file); return true; }
            catch (Exception e) { GroundworksDumpTruckMod.LOGGER.error("Failed to delete route file: {}", file, e); }
        }
        return false;
    }

    public static void onExcavatorHorn(ServerLevel level, double x, double y, double z) {
        Vec3 origin = new Vec3(x, y, z);
        double radius = 28.0D;
        // The search area is a cube reaching 28 blocks each way from the horn, so its corners lie
        // farther than 28 in straight-line distance.
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        List<GroundworksDumpTruckEntity> trucks = level.getEntitiesOfClass(GroundworksDumpTruckEntity.class, box, entity -> !entity.isRemoved());
        for (GroundworksDumpTruckEntity truck : trucks) {
            // Every truck in the box that has not been removed is notified with the horn's
            // position.
            truck.onExcavatorHornSignal(origin);
        }
    }
}
