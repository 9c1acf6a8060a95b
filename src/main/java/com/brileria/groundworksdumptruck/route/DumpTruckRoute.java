/*
 * Holds an ordered, unmodifiable waypoint list and, once in the constructor, works out the running
 * distance to each waypoint, the total length, whether any point dumps, and whether the route
 * closes on itself. Index lookups clamp out-of-range values instead of throwing. fromJson reads
 * only the name and waypoints and lets the constructor rebuild the derived values.
 */
package com.brileria.groundworksdumptruck.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A recorded, reusable dump-truck route containing ordered waypoints.
 *
 * <p>Persist it with {@link DumpTruckRouteManager#saveRoute} and load it by name with
 * {@link DumpTruckRouteManager#getRoute}.</p>
 *
 * @see DumpTruckRouteManager
 */
public class DumpTruckRoute {

    private final String name;
    private final List<RouteWaypoint> waypoints;
    /**
     * cumulativeDistances[i] is the path length from waypoint 0 to waypoint i.
     */
    private final double[] cumulativeDistances;
    private final double totalLengthMeters;
    private final boolean hasDumping;
    private final boolean isLoop;

    public DumpTruckRoute(String name, List<RouteWaypoint> waypoints) {
        this.name = name;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // alter the route.
        this.waypoints = Collections.unmodifiableList(new ArrayList<>(waypoints));

        final int n = this.waypoints.size();
        this.cumulativeDistances = new double[n];
        double length = 0.0D;
        boolean dumping = false;

        for (int i = 0; i < n; i++) {
            final RouteWaypoint current = this.waypoints.get(i);
            // A waypoint counts as dumping if it is flagged or if its bed angle exceeds 18
            // degrees.
            if (current.dumping() || current.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) {
                dumping = true;
            }
            if (i > 0) {
                final RouteWaypoint prev = this.waypoints.get(i - 1);
                // Example: three waypoints with legs of 3 and 4 give [0, 3, 7] and a total of 7.
                length += prev.distanceTo(current.pos());
            }
            this.cumulativeDistances[i] = length;
        }

        this.totalLengthMeters = length;
        this.hasDumping = dumping;
        // A loop needs at least three waypoints and a start-to-end horizontal gap under 18, with
        // height ignored.
        this.isLoop = n > 2 && this.waypoints.get(0).horizontalDistanceTo(this.waypoints.get(n - 1).pos()) < 18.0D;
    }

    public String name()                    { return this.name; }
    public List<RouteWaypoint> waypoints()  { return this.waypoints; }
    public int size()                       { return this.waypoints.size(); }
    public boolean isEmpty()                { return this.waypoints.isEmpty(); }
    public double totalLengthMeters()       { return this.totalLengthMeters; }
    public boolean hasDumping()             { return this.hasDumping; }
    public boolean isLoop()                 { return this.isLoop; }

    /** Distance (metres) from the route start to the given waypoint index. */
    public double getDistanceFromStart(int index) {
        if (this.cumulativeDistances.length == 0) return 0.0D;
        // Math.clamp maps index -5 to 0 and any index past the end to the last one, so the caller
        // gets the nearest endpoint's value.
        int clamped = Math.clamp(index, 0, this.cumulativeDistances.length - 1);
        return this.cumulativeDistances[clamped];
    }

    /** Distance (metres) from the given waypoint index to the route end. */
    public double getDistanceFromEnd(int index) {
        if (this.cumulativeDistances.length == 0) return 0.0D;
        int clamped = Math.clamp(index, 0, this.cumulativeDistances.length - 1);
        // With [0, 3, 7], index 1 gives 7 - 3 = 4, and max keeps the result from dropping below
        // zero.
        return Math.max(0.0D, this.totalLengthMeters - this.cumulativeDistances[clamped]);
    }

    public RouteWaypoint get(int index) {
        // Null comes back only for an empty route; other indices clamp as in the distance lookups.
        if (this.waypoints.isEmpty()) return null;
        return this.waypoints.get(Math.clamp(index, 0, this.waypoints.size() - 1));
    }

    // -----------------------------------------------------------------------
    // Serialisation
    // -----------------------------------------------------------------------

    public JsonObject toJson() {
        final JsonObject json = new JsonObject();
        json.addProperty("name", this.name);
        // Rounded to two decimals; fromJson ignores this value, and isLoop is not written at all.
        json.addProperty("totalLength", Math.round(this.totalLengthMeters * 100.0D) / 100.0D);
        json.addProperty("hasDumping", this.hasDumping);
        final JsonArray array = new JsonArray();
        for (RouteWaypoint wp : this.waypoints) {
            array.add(wp.toJson());
        }
        json.add("waypoints", array);
        return json;
    }

    public static DumpTruckRoute fromJson(JsonObject json) {
        // A missing name makes get return null, so getAsString throws; a missing waypoints array
        // yields an empty route.
        final String name = json.get("name").getAsString();
        final JsonArray array = json.getAsJsonArray("waypoints");
        final List<RouteWaypoint> wps = new ArrayList<>(array != null ? array.size() : 0);
        if (array != null) {
            for (JsonElement elem : array) {
                // Entries that are not objects are skipped silently.
                if (elem.isJsonObject()) {
                    wps.add(RouteWaypoint.fromJson(elem.getAsJsonObject()));
                }
            }
        }
        return new DumpTruckRoute(name, wps);
    }
}
