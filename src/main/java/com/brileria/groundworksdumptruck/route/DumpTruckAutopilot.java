/*
 * Drives one dump truck by itself through a state machine. It can record waypoints while a player
 * drives, then replay a saved route with forward and reverse segments. Along the way it waits at
 * the loading point, queues behind other trucks, reserves a dump station and tips the bed. When
 * the shuttle is armed, tick and getState defer to it and the route logic is skipped. Otherwise
 * tick dispatches on state, and each ticker writes throttle, steer and bed inputs to the truck
 * every tick. Per-waypoint reverse flags are computed once per route and consulted by every
 * playback helper. Waypoints near the start are shifted toward where the truck actually waited to
 * load.
 */
package com.brileria.groundworksdumptruck.route;

import com.brileria.groundworksdumptruck.GroundworksDumpTruckMod;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * One instance per truck. The only state it touches outside itself is the truck, the dump station
 * reservations and the route manager's saved routes and station shifts.
 */
public class DumpTruckAutopilot {
    /**
     * tick's switch has no case for IDLE, PARKED or TO_SCREEN, so in those states the route
     * tickers do nothing. PARKED and TO_SCREEN only arrive here by copying shuttle.phase() or by
     * loading.
     */
    public enum AutopilotState {
        IDLE,
        RECORDING,
        WAITING_FOR_LOAD,
        DRIVING,
        REVERSING,
        WAITING_IN_QUEUE,
        DUMPING,
        PARKED,
        TO_SCREEN,
        RETURNING
    }

    /**
     * The controlled entity; every ticker reads its position and speed and writes its control
     * inputs.
     */
    private final GroundworksDumpTruckEntity truck;
    private AutopilotState state = AutopilotState.IDLE;

    // Playback info
    private String routeName = "";
    /**
     * Null while idle or recording and after stop(); the playback tickers check for null or empty
     * before using it.
     */
    private DumpTruckRoute activeRoute;
    /**
     * Index into activeRoute of the waypoint being steered toward; an index past
     * lastDumpWaypointIndex() means the dump station is behind the truck.
     */
    private int currentWaypointIndex = 0;
    /**
     * Defaults to true, both here and when load() finds no saved value.
     */
    private boolean loopEnabled = true;
    /**
     * Parallel to activeRoute's waypoints; while it is empty, waypointIsReverse is false for every
     * index and firstManeuverIndex sees no reverse waypoint.
     */
    private boolean[] reverseFlags = new boolean[0];

    // Recording info
    private final List<RouteWaypoint> recordedWaypoints = new ArrayList<>();
    /**
     * Never null or blank, because startRecording substitutes "default".
     */
    private String recordingName = "default";
    
    // Throttling tick counter for dynamic sampling in recording state
    private int recordTickInterval = 0;
    
    // Queue tracker - stores the entity ID of the truck blocking our path
    private int queuePrecedingTruckId = -1;
    /**
     * State restored when WAITING_IN_QUEUE ends, whether the wait was for a truck ahead or for the
     * dump station.
     */
    private AutopilotState queueResumeState = AutopilotState.DRIVING;
    /**
     * Selects which of the two waits WAITING_IN_QUEUE is doing: true means waiting for a dump
     * station reservation, false means waiting behind queuePrecedingTruckId.
     */
    private boolean waitingForDumpStation;
    /**
     * Non-null only after reserveDumpStation acquired a reservation; cleared by
     * releaseClearedDumpStation, stop and startPlayback.
     */
    private Vec3 reservedDumpPosition;
    /**
     * Recomputed on every RETURNING tick; findTruckAhead reads it so that a truck backing to the
     * station looks behind itself for traffic.
     */
    private boolean returningReverse;
    private int dumpStationWaitTicks = 0;
    /**
     * Reset to 0 on each entry to DUMPING and counted up by tickDumpingState.
     */
    private int dumpingStateTicks = 0;

    // Settings tuning
    private static final double WAYPOINT_REACH_DIST = 0.5;
    private static final double LOOKAHEAD_DIST = 3.2;
    /**
     * Together with RESUME_QUEUE_GAP this forms hysteresis: a truck stops at a bumper gap of 3.5
     * or less but resumes only above 4.0, so a gap hovering near 3.5 does not toggle stop and go
     * every tick.
     */
    private static final double MIN_QUEUE_GAP = 3.5;
    private static final double RESUME_QUEUE_GAP = 4.0;
    private static final int MAX_DUMP_HOLD_TICKS = 140;

    private final DumpTruckShuttle shuttle;

    /**
     * Each autopilot builds its own shuttle for the same truck, so shuttle mode and route mode
     * share the entity but not their state.
     */
    public DumpTruckAutopilot(GroundworksDumpTruckEntity truck) {
        this.truck = truck;
        this.shuttle = new DumpTruckShuttle(truck);
    }

    public AutopilotState getState() {
        // While the shuttle is armed its phase is reported instead of the stored state, which can
        // lag by one tick.
        return shuttle.isArmed() ? shuttle.phase() : state;
    }

    /**
     * stop() first clears any route, reservation and shuttle, so a NO_EXCAVATOR result leaves the
     * autopilot IDLE with an empty route name.
     */
    public DumpTruckShuttle.Result startShuttle(ServerLevel level) {
        stop();
        DumpTruckShuttle.Result result = shuttle.arm(level);
        if (result != DumpTruckShuttle.Result.NO_EXCAVATOR) {
            state = shuttle.phase();
            routeName = "shuttle";
        }
        return result;
    }

    public String getRouteName() {
        // Prefers the live route's name; falls back to routeName, which holds "shuttle" or a
        // loaded name whose route was not found.
        return activeRoute != null ? activeRoute.name() : routeName;
    }

    public int getCurrentWaypointIndex() {
        return currentWaypointIndex;
    }

    public boolean isLoopEnabled() {
        return loopEnabled;
    }

    public boolean isActive() {
        return shuttle.isArmed() || state != AutopilotState.IDLE;
    }

    public boolean isRecording() {
        return state == AutopilotState.RECORDING;
    }

    // --- Recording Flow ---

    public void startRecording(String name) {
        // Disarming the shuttle is needed because tick would otherwise return through the shuttle
        // branch and never sample waypoints.
        shuttle.disarm();
        this.state = AutopilotState.RECORDING;
        this.recordingName = name != null && !name.isBlank() ? name : "default";
        this.recordedWaypoints.clear();
        this.recordTickInterval = 0;
        // Clearing the route makes getRouteName fall back to routeName, and makes the playback
        // tickers stop if the state later changes without a new route.
        this.activeRoute = null;
        this.queuePrecedingTruckId = -1;
        GroundworksDumpTruckMod.LOGGER.info("Truck #{} started recording route '{}'", truck.getId(), this.recordingName);
    }

    /**
     * Returns null when not recording. An empty recording is not saved, but it is still returned
     * and becomes activeRoute.
     */
    public DumpTruckRoute stopRecording(MinecraftServer server) {
        if (state != AutopilotState.RECORDING) {
            return null;
        }
        DumpTruckRoute route = new DumpTruckRoute(recordingName, recordedWaypoints);
        // A null server, as in a context without a running server, still ends recording and keeps
        // the route in memory only.
        if (server != null && !route.isEmpty()) {
            DumpTruckRouteManager.saveRoute(server, route);
        }
        state = AutopilotState.IDLE;
        activeRoute = route;
        routeName = route.name();
        GroundworksDumpTruckMod.LOGGER.info("Truck #{} stopped recording: saved route '{}' with {} waypoints", truck.getId(), route.name(), route.size());
        return route;
    }

    // --- Playback Flow ---

    public void startPlayback(DumpTruckRoute route, boolean loop, boolean forceStart) {
        // A null or empty route is ignored entirely, leaving the current state and route
        // untouched.
        if (route == null || route.isEmpty()) {
            return;
        }
        // Any reservation held for the previous route is released before the new route can pick a
        // different station.
        if (truck.level() instanceof ServerLevel server) {
            DumpStationReservations.release(server, truck);
        }
        reservedDumpPosition = null;
        waitingForDumpStation = false;
        shuttle.disarm();
        activeRoute = route;
        routeName = route.name();
        loopEnabled = loop;
        queuePrecedingTruckId = -1;
        dumpingStateTicks = 0;
        // The flags are built once per route here, because every playback helper reads
        // reverseFlags instead of the waypoints' stored gear.
        reverseFlags = buildReverseFlags(route);

        RouteWaypoint startWp = route.get(0);
        // Uses raw waypoint 0, not the shifted one; a null first waypoint gives Double.MAX_VALUE
        // and takes the far-away branch.
        double distToStart = startWp != null ? startWp.horizontalDistanceTo(truck.position()) : Double.MAX_VALUE;

        // If close to start, arm at loading station
        if (distToStart < 25.0) {
            currentWaypointIndex = 0;
            if (!forceStart && !truck.isBedFull()) {
                // Compares against the shifted waypoint 0, because that is where
                // tickReturningToLoad parks the truck.
                boolean atStation = getAdjustedWaypoint(0).horizontalDistanceTo(truck.position()) <= WAYPOINT_REACH_DIST;
                state = atStation
                        ? AutopilotState.WAITING_FOR_LOAD
                        : AutopilotState.RETURNING;
                GroundworksDumpTruckMod.LOGGER.info("Truck #{} armed with route '{}'. Waiting at loading station for full bed.", truck.getId(), route.name());
                return;
            }
        } else {
            // Truck is far. Find closest waypoint index
            currentWaypointIndex = findClosestWaypointIndex(truck.position());
        }

        // Immediate start near the station: resume from the closest departure waypoint
        if (distToStart < 25.0) {
            // A forced start or full bed near the station departs from the closest waypoint in the
            // first 12 blocks before the first maneuver, overwriting the 0 set above.
            currentWaypointIndex = findDepartureIndex();
        }
        state = AutopilotState.DRIVING;
        GroundworksDumpTruckMod.LOGGER.info("Truck #{} starting route '{}' at waypoint #{}", truck.getId(), route.name(), currentWaypointIndex);
    }

    /**
     * Besides clearing state, it zeroes all three inputs and stops motion so that the truck does
     * not coast on its last throttle.
     */
    public void stop() {
        if (truck.level() instanceof ServerLevel level) {
            DumpStationReservations.release(level, truck);
        }
        reservedDumpPosition = null;
        waitingForDumpStation = false;
        shuttle.disarm();
        state = AutopilotState.IDLE;
        activeRoute = null;
        routeName = "";
        currentWaypointIndex = 0;
        queuePrecedingTruckId = -1;
        truck.setControlInputs(0.0f, 0.0f, 0.0f);
        truck.getMovementController().stopMotion();
    }

    // Excavator horn trigger
    public void onExcavatorHorn(Vec3 hornOrigin) {
        if (shuttle.isArmed()) {
            shuttle.onHorn();
            state = shuttle.phase();
            return;
        }
        if (state == AutopilotState.WAITING_FOR_LOAD) {
            GroundworksDumpTruckMod.LOGGER.info("Truck #{} heard excavator long horn! Departing from loading point.", truck.getId());
            state = AutopilotState.DRIVING;
            currentWaypointIndex = findDepartureIndex();
        }
    }

    // Bed full trigger
    public void onBedFull() {
        if (state == AutopilotState.WAITING_FOR_LOAD) {
            GroundworksDumpTruckMod.LOGGER.info("Truck #{} is full (pełna kipa)! Departing from loading point.", truck.getId());
            state = AutopilotState.DRIVING;
            currentWaypointIndex = findDepartureIndex();
        }
    }

    /**
     * Runs once per server tick; the armed shuttle replaces all route logic and its phase is
     * mirrored into state for status and saving.
     */
    public void tick(ServerLevel level) {
        if (shuttle.isArmed()) {
            shuttle.tick(level);
            state = shuttle.phase();
            routeName = "shuttle";
            return;
        }
        // Checked before dispatch so a reservation can be freed even in states whose ticker never
        // checks it.
        releaseClearedDumpStation(level);
        switch (state) {
            case RECORDING -> tickRecording(level);
            case WAITING_FOR_LOAD -> tickWaitingForLoad(level);
            case DRIVING -> tickDriving(level);
            case REVERSING -> tickReversing(level);
            case WAITING_IN_QUEUE -> tickWaitingInQueue(level);
            case DUMPING -> tickDumpingState(level);
            case RETURNING -> tickReturningToLoad(level);
        }
    }

    // --- State Tickers ---

    private void tickRecording(ServerLevel level) {
        Vec3 pos = truck.position();
        float yaw = truck.getYRot();
        float pitch = truck.getXRot();
        float roll = truck.getMovementController().vehicleRoll();
        float speed = truck.getMovementController().forwardSpeed();
        float bedAngle = truck.getBedAngle();
        // DUMP_START_ANGLE, 18 degrees of bed tilt, is the threshold used throughout this class to
        // treat a waypoint as a dump point.
        boolean dumping = bedAngle > GroundworksDumpTruckEntity.DUMP_START_ANGLE || truck.isDumping();
        // Reverse comes from the speed or throttle input, or is inferred from
        // actual backward motion relative to the truck's heading.
        boolean reverse = speed < -0.005f || truck.getInputThrottle() < -0.05f;
        // Movement since the last sample is dotted with the heading (-sin yaw, cos yaw). At yaw 0
        // the heading is +z, so moving 0.5 blocks toward -z gives a dot of -1, below -0.35, and
        // marks the sample reverse. Moves of 0.15 blocks or less are ignored as noise.
        if (!recordedWaypoints.isEmpty()) {
            RouteWaypoint prev = recordedWaypoints.get(recordedWaypoints.size() - 1);
            double mdx = pos.x - prev.x(), mdz = pos.z - prev.z();
            double mlen = Math.hypot(mdx, mdz);
            if (mlen > 0.15) {
                double yawRad = Math.toRadians(yaw);
                double travelDot = (mdx / mlen) * -Math.sin(yawRad)
                                + (mdz / mlen) * Math.cos(yawRad);
                if (travelDot < -0.35) reverse = true;
            }
        }

        // Dynamic sampling: only record when moving/steering or changing states
        recordTickInterval++;
        boolean shouldRecord = false;
        // The first tick always records, so a route is never empty once recording has run for a
        // tick.
        if (recordedWaypoints.isEmpty()) {
            shouldRecord = true;
        } else {
            RouteWaypoint last = recordedWaypoints.get(recordedWaypoints.size() - 1);
            double dist = last.distanceTo(pos);
            // Wrapping makes a change from 359 to 1 degrees count as 2 degrees rather than 358.
            float dYaw = Math.abs(Mth.wrapDegrees(yaw - last.yaw()));
            float dBed = Math.abs(bedAngle - last.bedAngle());

            boolean dumpChanged = dumping != last.dumping();
            boolean reverseChanged = reverse != last.isReverse();

            // Sample if moved >= 0.25m, rotated >= 2.5 degrees, bed moved >= 1 degree, state changed, or every 10 ticks
            if (dist >= 0.25 || dYaw >= 2.5f || dBed >= 1.0f || dumpChanged || reverseChanged || recordTickInterval >= 10) {
                shouldRecord = true;
            }
        }

        if (shouldRecord) {
            // The forced sample every 10 ticks counts from the last recorded waypoint, not from
            // the start of recording.
            recordTickInterval = 0;
            recordedWaypoints.add(new RouteWaypoint(pos.x, pos.y, pos.z, yaw, pitch, roll, speed, bedAngle, dumping,
                    reverse));
        }
    }

    /**
     * Holds the truck still with the bed lowering, and polls the bed itself so that departure does
     * not depend on onBedFull being called from elsewhere.
     */
    private void tickWaitingForLoad(ServerLevel level) {
        truck.setControlInputs(0.0f, 0.0f, -0.5f); // bed down
        truck.getMovementController().stopMotion();

        // If bed is full, depart automatically
        if (truck.isBedFull()) {
            onBedFull();
        }
    }

    /**
     * Has two modes. With waitingForDumpStation it retries the reservation each tick; otherwise it
     * watches the truck it stopped behind.
     */
    private void tickWaitingInQueue(ServerLevel level) {
        if (waitingForDumpStation) {
            // On success the state switches, but inputs are still zeroed for this tick, so motion
            // resumes on the next tick.
            if (reserveDumpStation(level)) {
                waitingForDumpStation = false;
                state = queueResumeState;
            }
            truck.setControlInputs(0.0f, 0.0f, -0.5f);
            truck.getMovementController().stopMotion();
            return;
        }

        truck.setControlInputs(0.0f, 0.0f, -0.5f);
        truck.getMovementController().stopMotion();

        // Lookup the preceding truck entity by ID from level
        Entity precedingEntity = level.getEntity(queuePrecedingTruckId);
        // Resumes when the gap opens past 4.0, when findTruckAhead now picks a different truck or
        // none, or when the truck ahead is gone.
        if (precedingEntity instanceof GroundworksDumpTruckEntity precedingTruck && !precedingTruck.isRemoved()) {
            double gap = truck.calculateBumperGap(precedingTruck);
            if (gap > RESUME_QUEUE_GAP || findTruckAhead(level) != precedingTruck) {
                state = queueResumeState;
                queuePrecedingTruckId = -1;
            }
        } else {
            // Preceding truck left or was removed, resume driving
            state = queueResumeState;
            queuePrecedingTruckId = -1;
        }
    }

    /**
     * The caller's resume state is stored so the same queue logic serves DRIVING, REVERSING and
     * RETURNING.
     */
    private void waitBehind(GroundworksDumpTruckEntity preceding, AutopilotState resume) {
        queueResumeState = resume;
        waitingForDumpStation = false;
        queuePrecedingTruckId = preceding.getId();
        state = AutopilotState.WAITING_IN_QUEUE;
        truck.setControlInputs(0.0f, 0.0f, -0.5f);
        truck.getMovementController().stopMotion();
    }

    /**
     * Position of the first dump waypoint in route order, taken raw because dump waypoints are
     * never station-shifted. Null when the route has no dump waypoint.
     */
    private Vec3 dumpStationPosition() {
        if (activeRoute == null) return null;
        for (RouteWaypoint wp : activeRoute.waypoints()) {
            if (wp.dumping() || wp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) return wp.pos();
        }
        return null;
    }

    /**
     * Index of the last dump waypoint, or -1 when there is none.
     */
    private int lastDumpWaypointIndex() {
        if (activeRoute == null) return -1;
        for (int i = activeRoute.size() - 1; i >= 0; i--) {
            RouteWaypoint wp = activeRoute.get(i);
            if (wp.dumping() || wp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) return i;
        }
        return -1;
    }

    /**
     * Once currentWaypointIndex is past every dump waypoint and the truck is not dumping, no
     * reservation is needed. A route without dump waypoints gives -1, so any index of 0 or more
     * returns true.
     */
    private boolean reserveDumpStation(ServerLevel level) {
        if (currentWaypointIndex > lastDumpWaypointIndex() && state != AutopilotState.DUMPING) {
            return true;
        }
        Vec3 station = dumpStationPosition();
        if (station == null) return true;
        // When acquire refuses, reservedDumpPosition keeps its previous value and the caller
        // switches to waiting.
        if (!DumpStationReservations.acquire(level, truck, station)) return false;
        reservedDumpPosition = station;
        return true;
    }

    /**
     * The truck ahead is cleared because this wait ends only on a reservation, not on a gap.
     */
    private void waitForDumpStation(AutopilotState resume) {
        queueResumeState = resume;
        waitingForDumpStation = true;
        queuePrecedingTruckId = -1;
        state = AutopilotState.WAITING_IN_QUEUE;
        truck.setControlInputs(0.0f, 0.0f, -0.5f);
        truck.getMovementController().stopMotion();
    }

    /**
     * Releases the held reservation once the truck has left it behind. For example, an empty truck
     * with the bed at 0.5 degrees that is 13 blocks away releases it, while one 10 blocks away
     * keeps it. Being more than 4 blocks off vertically always releases it.
     */
    private void releaseClearedDumpStation(ServerLevel level) {
        if (reservedDumpPosition == null) return;
        boolean stationPassed = truck.storedUnits() == 0
                || currentWaypointIndex > lastDumpWaypointIndex();
        boolean bedRaised = truck.getBedAngle() > 1.0f;
        boolean farAfterDump = reservedDumpPosition.subtract(truck.position()).horizontalDistance() > 12.0;
        boolean verticallyWrong = Math.abs(truck.getY() - reservedDumpPosition.y) > 4.0;
        if (verticallyWrong || ((stationPassed && !bedRaised) && farAfterDump)) {
            DumpStationReservations.release(level, truck);
            reservedDumpPosition = null;
        }
    }

    /**
     * Drives straight to the shifted waypoint 0 without following the route, then waits for load.
     */
    private void tickReturningToLoad(ServerLevel level) {
        if (activeRoute == null || activeRoute.isEmpty()) {
            stop();
            return;
        }

        RouteWaypoint station = getAdjustedWaypoint(0);
        Vec3 delta = station.pos().subtract(truck.position());
        // A station behind the truck, by a negative projection on the forward vector, makes the
        // truck back up to it instead of turning around.
        returningReverse = delta.dot(truck.forwardVector()) < -0.10;
        GroundworksDumpTruckEntity preceding = findTruckAhead(level);
        // Checks the queue before moving; with returningReverse set, findTruckAhead searches
        // behind the truck.
        if (preceding != null && truck.calculateBumperGap(preceding) <= MIN_QUEUE_GAP) {
            waitBehind(preceding, AutopilotState.RETURNING);
            return;
        }

        releaseClearedDumpStation(level);
        // Reaching the station resets the index to 0, so the next departure starts from the
        // route's beginning.
        if (station.horizontalDistanceTo(truck.position()) <= WAYPOINT_REACH_DIST) {
            truck.getMovementController().stopMotion();
            truck.setControlInputs(0.0f, 0.0f, -0.5f);
            currentWaypointIndex = 0;
            state = AutopilotState.WAITING_FOR_LOAD;
            return;
        }

        // A fixed creep speed of 0.07, negated when backing; steering aims directly at the station
        // point.
        float desiredSpeed = (returningReverse ? -1 : 1) * 0.07f;
        truck.setControlInputs(speedInput(desiredSpeed, truck.getMovementController().forwardSpeed()),
                steeringInput(targetWheelAngle(station), truck.getMovementController().steerAngle()), -0.5f);
    }

    /**
     * Forward playback: queueing, dump reservation, gear changes, dump stops and waypoint
     * advancement, in that order, before steering.
     */
    private void tickDriving(ServerLevel level) {
        if (activeRoute == null || activeRoute.isEmpty()) {
            state = AutopilotState.IDLE;
            return;
        }

        // Check queue gap
        GroundworksDumpTruckEntity frontTruck = findTruckAhead(level);
        // Scales the desired speed in applyRecordedDrive; 1.0 means no limit from traffic.
        float speedLimit = 1.0f;
        if (frontTruck != null) {
            double gap = truck.calculateBumperGap(frontTruck);
            if (gap <= MIN_QUEUE_GAP) {
                waitBehind(frontTruck, AutopilotState.DRIVING);
                truck.setControlInputs(0.0f, 0.0f, -0.5f);
                truck.getMovementController().stopMotion();
                return;
            }
            // Between gaps of 3.5 and 4.5 the truck creeps at 35 percent instead of stopping.
            if (gap <= 4.5) {
                speedLimit = 0.35f;
            }
        }

        RouteWaypoint currentWp = getAdjustedWaypoint(currentWaypointIndex);
        if (currentWp == null) {
            state = AutopilotState.IDLE;
            return;
        }

        releaseClearedDumpStation(level);
        // The gate is the route distance to the first maneuver minus 20 blocks, floored at 0. For
        // example, a first maneuver 50 blocks from the start gives 30, so reserving starts 20
        // blocks before it. The min with size-1 handles firstManeuverIndex returning size when
        // there is no maneuver.
        double approachGate = Math.max(0.0, activeRoute.getDistanceFromStart(
                Math.min(firstManeuverIndex(), activeRoute.size() - 1)) - 20.0);
        // Only a loaded truck on a route with a dump station tries to reserve, and it stops to
        // wait if that fails.
        if (truck.storedUnits() > 0 && dumpStationPosition() != null
                && activeRoute.getDistanceFromStart(currentWaypointIndex) >= approachGate
                && !reserveDumpStation(level)) {
            waitForDumpStation(AutopilotState.DRIVING);
            return;
        }

        // Reverse segment ahead: brake to a stop, then switch to reversing.
        if (waypointIsReverse(currentWaypointIndex)) {
            float speed = truck.getMovementController().forwardSpeed();
            // Full brake until forward speed drops to 0.012 or less; only then does REVERSING take
            // over, so the gear never flips while rolling forward.
            if (speed > 0.012f) {
                truck.setControlInputs(-1.0f, 0.0f, -0.5f);
                return;
            }
            truck.getMovementController().stopMotion();
            state = AutopilotState.REVERSING;
            truck.setControlInputs(0.0f, 0.0f, -0.5f);
            return;
        }

        // Bed handling
        if ((currentWp.dumping() || currentWp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) && truck.storedUnits() > 0) {
            if (currentWp.horizontalDistanceTo(truck.position()) <= WAYPOINT_REACH_DIST) {
                state = AutopilotState.DUMPING;
                dumpingStateTicks = 0;
                truck.setControlInputs(0.0f, 0.0f, 1.0f); // bed up
                truck.getMovementController().stopMotion();
                return;
            }
        }

        double horizDist = currentWp.horizontalDistanceTo(truck.position());
        int pointsAdvanced = 0;
        // Skips every waypoint already reached or overshot in one tick. The counter caps the loop
        // at the route size so the advancement cannot loop forever.
        while ((horizDist < WAYPOINT_REACH_DIST || passedCurrentSegment()) && (pointsAdvanced++ < activeRoute.size())) {
            currentWaypointIndex++;
            if (currentWaypointIndex >= activeRoute.size()) {
                // On a looping route an empty truck goes back to the station, while a loaded one
                // carries on from waypoint 0.
                if (loopEnabled) {
                    currentWaypointIndex = 0;
                    if (truck.storedUnits() <= 0) {
                        state = AutopilotState.RETURNING;
                        truck.setControlInputs(0.0f, 0.0f, -0.5f);
                        truck.getMovementController().stopMotion();
                        return;
                    }
                } else {
                    stop();
                    return;
                }
            }
            currentWp = getAdjustedWaypoint(currentWaypointIndex);
            // Stops advancing at a reverse waypoint; next tick's reverse check brakes the truck
            // and switches it to REVERSING.
            if (currentWp == null || waypointIsReverse(currentWaypointIndex)) {
                truck.setControlInputs(0.0f, 0.0f, -0.5f);
                return;
            }
            // A dump waypoint ahead is not skipped while loaded; next tick's bed handling decides
            // whether it has been reached.
            if ((currentWp.dumping() || currentWp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) && truck.storedUnits() > 0) {
                truck.setControlInputs(0.0f, 0.0f, -0.5f);
                return;
            }
            horizDist = currentWp.horizontalDistanceTo(truck.position());
        }

        // The limit from traffic applies only here, in the forward path; reversing always passes
        // 1.0.
        applyRecordedDrive(currentWp, false, speedLimit);
    }

    /**
     * Reverse playback. Unlike driving, it tries the reservation whenever loaded, with no approach
     * gate, because reverse segments lead to the dump.
     */
    private void tickReversing(ServerLevel level) {
        if (activeRoute == null || activeRoute.isEmpty()) {
            state = AutopilotState.IDLE;
            return;
        }

        RouteWaypoint currentWp = getAdjustedWaypoint(currentWaypointIndex);
        if (currentWp == null) {
            state = AutopilotState.IDLE;
            return;
        }
        if (truck.storedUnits() > 0 && !reserveDumpStation(level)) {
            waitForDumpStation(AutopilotState.REVERSING);
            return;
        }

        // Check queue behind: if preceding truck is close behind us, yield
        GroundworksDumpTruckEntity preceding = findTruckAhead(level);
        if (preceding != null && truck.calculateBumperGap(preceding) <= MIN_QUEUE_GAP) {
            waitBehind(preceding, AutopilotState.REVERSING);
            return;
        }

        float speed = truck.getMovementController().forwardSpeed();

        // Must stop before shifting gears; switch back to driving once the
        // current segment is forward again.
        if (speed > 0.012f) {
            truck.setControlInputs(-1.0f, 0.0f, -0.5f);
            return;
        }
        if (!waypointIsReverse(currentWaypointIndex)) {
            // Speed is not above 0.012 here, so any remaining motion is backward; a throttle of
            // 0.8 brakes it before switching to DRIVING.
            if (Math.abs(speed) > 0.012f) {
                truck.setControlInputs(0.8f, 0.0f, -0.5f);
                return;
            }
            truck.getMovementController().stopMotion();
            state = AutopilotState.DRIVING;
            truck.setControlInputs(0.0f, 0.0f, -0.5f);
            return;
        }

        // Bed handling during reversal
        if ((currentWp.dumping() || currentWp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) && truck.storedUnits() > 0) {
            if (currentWp.horizontalDistanceTo(truck.position()) <= WAYPOINT_REACH_DIST) {
                if (Math.abs(speed) > 0.008f) {
                    // Brakes backward drift with a forward throttle of 0.6 and holds the bed at 0
                    // until the truck is nearly still; only then does it raise the bed.
                    truck.setControlInputs(0.6f, 0.0f, 0.0f);
                    return;
                }
                truck.getMovementController().stopMotion();
                state = AutopilotState.DUMPING;
                dumpingStateTicks = 0;
                truck.setControlInputs(0.0f, 0.0f, 1.0f);
                return;
            }
        }

        double horizDist = currentWp.horizontalDistanceTo(truck.position());
        // Advances at most one waypoint per tick, unlike the forward loop in tickDriving.
        if (horizDist < WAYPOINT_REACH_DIST || passedCurrentSegment()) {
            currentWaypointIndex++;
            if (currentWaypointIndex >= activeRoute.size()) {
                if (loopEnabled) {
                    currentWaypointIndex = 0;
                    // On wrap the truck stops first. If waypoint 0 is a reverse waypoint, the
                    // DRIVING tick then brakes straight back into REVERSING.
                    state = (truck.storedUnits() == 0)
                            ? AutopilotState.RETURNING
                            : AutopilotState.DRIVING;
                    truck.getMovementController().stopMotion();
                    truck.setControlInputs(0.0f, 0.0f, -0.5f);
                    return;
                } else {
                    stop();
                    return;
                }
            }
            currentWp = getAdjustedWaypoint(currentWaypointIndex);
            // A forward waypoint next only coasts this tick; the check above switches to DRIVING
            // once the speed is within 0.012.
            if (currentWp == null || !waypointIsReverse(currentWaypointIndex)) {
                truck.setControlInputs(0.0f, 0.0f, -0.5f);
                return;
            }
        }

        applyRecordedDrive(currentWp, true, 1.0f);
    }

    /**
     * Steers toward a point about 2 blocks ahead and sets speed from the recorded speed clamped to
     * at least 0.04 and at most 0.25 forward or 0.14 reverse, then scaled by the limit. For
     * example, a recorded 0.3 forward with limit 0.35 gives 0.25 times 0.35, which is 0.0875. A
     * yaw error over 30 degrees, or a reverse point within 5 blocks, caps it at 0.08.
     */
    private void applyRecordedDrive(RouteWaypoint wp, boolean reverse, float speedLimit) {
        RouteWaypoint target = getLookaheadWaypoint(2.0);
        float yawError = Mth.wrapDegrees(wp.yaw() - truck.getYRot());
        float targetAngle = targetWheelAngle(target);
        float steer = steeringInput(targetAngle, truck.getMovementController().steerAngle());
        float speed = truck.getMovementController().forwardSpeed();
        float desiredSpeed = Math.max(0.04f, Math.abs(wp.speed()));
        desiredSpeed = Math.min(desiredSpeed, reverse ? 0.14f : 0.25f) * speedLimit;
        if (Math.abs(yawError) > 30.0f || (!reverse && nextIsReverseSoon())) {
            desiredSpeed = Math.min(desiredSpeed, 0.08f);
        }
        float throttle = speedInput(reverse ? -desiredSpeed : desiredSpeed, speed);
        truck.setControlInputs(throttle, steer, -0.5f);
        // Logs about once every 100 truck ticks to keep the log readable.
        if (truck.tickCount % 100 == 0) {
            GroundworksDumpTruckMod.LOGGER.info(
                    "Route replay truck={} route={} point={}/{} reverse={} distance={} "
                            + "yawError={} wheelAngle={} targetAngle={} speed={}",
                    truck.getId(), getRouteName(), currentWaypointIndex, activeRoute.size(),
                    reverse, wp.horizontalDistanceTo(truck.position()), yawError,
                    truck.getMovementController().steerAngle(), targetAngle, speed);
        }
    }

    /**
     * Turns the target's sideways offset into a wheel angle as atan(-7.3 * lateral / distance
     * squared), clamped to plus or minus 32 degrees. For example, a lateral of 0.2 at 3 blocks
     * gives atan(-1.46/9), about -9.2 degrees. The 0.25 floor on the squared distance keeps a
     * target right under the truck from blowing up.
     */
    private float targetWheelAngle(RouteWaypoint target) {
        double dx = target.x() - truck.getX();
        double dz = target.z() - truck.getZ();
        Vec3 left = truck.leftVector();
        double lateral = dx * left.x + dz * left.z;
        double distanceSquared = Math.max(0.25, dx * dx + dz * dz);
        float curvatureTurn = (float) Math.toDegrees(Math.atan(-2.5 * 2.92 * lateral / distanceSquared));
        return Mth.clamp(curvatureTurn, -32.0f, 32.0f);
    }

    /**
     * A bang-bang throttle. Within 0.005 of the target it coasts at 0. With the wrong direction,
     * or more than 0.005 too fast, it brakes fully against the motion. Otherwise it pushes at half
     * throttle toward the target. For example, target 0.1 and current 0.2 give -1, and target
     * -0.07 and current 0.03 also give -1.
     */
    static float speedInput(float targetSpeed, float currentSpeed) {
        if (Math.abs(currentSpeed - targetSpeed) < 0.005f) return 0.0f;
        if (targetSpeed * currentSpeed < 0.0f || Math.abs(currentSpeed) > Math.abs(targetSpeed) + 0.005f) {
            return currentSpeed > 0.0f ? -1.0f : 1.0f;
        }
        return targetSpeed > 0.0f ? 0.5f : -0.5f;
    }

    /**
     * Proportional steering at one full input per 3.2 degrees of error, clamped. For example,
     * target 10 and current 4 gives 1.875, clamped to 1. A target within 0.01 of zero returns 0
     * whatever the wheels are doing.
     */
    static float steeringInput(float targetAngle, float currentAngle) {
        float error = targetAngle - currentAngle;
        if (Math.abs(targetAngle) < 0.01f) return 0.0f;
        float input = Mth.clamp(error / 3.2f, -1.0f, 1.0f);
        // Keep small corrections from vanishing: use a minimal input in the error's direction.
        return Math.abs(input) <= 0.05f ? Math.copySign(0.0501f, error) : input;
    }

    /**
     * Mixes heading error, one full input per 12 degrees and flipped when reversing, with lateral
     * offset at one per 3 blocks. For example, forward with a yawError of 6 and lateral of 0.6
     * gives 0.5 minus 0.2, which is 0.3.
     */
    static float recordedSteer(float yawError, double lateral, boolean reverse) {
        float yawSteer = yawError / 12.0f;
        if (reverse) yawSteer = -yawSteer;
        float lateralSteer = (float) (-lateral / 3.0);
        return Mth.clamp(yawSteer + lateralSteer, -1.0f, 1.0f);
    }

    /**
     * Rechecks the reservation each tick because DUMPING is also restored from save and from queue
     * waits. It raises the bed while any load remains, then lowers it and leaves only once the bed
     * is at 1 degree or less.
     */
    private void tickDumpingState(ServerLevel level) {
        if (!reserveDumpStation(level)) {
            waitForDumpStation(AutopilotState.DUMPING);
            return;
        }
        truck.getMovementController().stopMotion();
        dumpingStateTicks++;

        float bedAngle = truck.getBedAngle();
        if (truck.storedUnits() > 0) {
            truck.setControlInputs(0.0f, 0.0f, 1.0f); // bed up / lift load
        } else {
            truck.setControlInputs(0.0f, 0.0f, -1.0f); // bed down
            if (bedAngle <= 1.0f) {
                advancePastDumpingWaypoints();
                state = AutopilotState.DRIVING;
                truck.setControlInputs(0.0f, 0.0f, 0.0f);
            }
        }
    }

    /**
     * Several dump samples are recorded at one spot. This skips consecutive dump waypoints whose
     * successor is within 0.35 blocks, so DRIVING does not stop to dump at them again. It never
     * goes past the last index.
     */
    private void advancePastDumpingWaypoints() {
        if (activeRoute == null) return;
        while (currentWaypointIndex < activeRoute.size() - 1) {
            RouteWaypoint wp = activeRoute.get(currentWaypointIndex);
            RouteWaypoint next = activeRoute.get(currentWaypointIndex + 1);
            if (wp == null || next == null) return;
            if (!(wp.dumping() || wp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE)) return;
            if (!(next.horizontalDistanceTo(truck.position()) < 0.35)) return;
            currentWaypointIndex++;
        }
    }

    /**
     * Walks ahead from the current index and returns the first waypoint at least lookaheadDist
     * away. It stops early at a dump waypoint, and at a gear change it returns the last waypoint
     * of the current gear, so steering never aims across a reversal. An empty route yields a
     * synthetic waypoint at the truck itself.
     */
    private RouteWaypoint getLookaheadWaypoint(double lookaheadDist) {
        if (activeRoute == null || activeRoute.isEmpty()) {
            return new RouteWaypoint(truck.getX(), truck.getY(), truck.getZ(), truck.getYRot(), 0, 0, 0, 0, false);
        }
        Vec3 truckPos = truck.position();
        boolean reverseSegment = waypointIsReverse(currentWaypointIndex);
        RouteWaypoint lastInSegment = getAdjustedWaypoint(currentWaypointIndex);
        for (int i = currentWaypointIndex; i < activeRoute.size(); i++) {
            RouteWaypoint wp = getAdjustedWaypoint(i);
            if (wp == null) continue;
            if ((reverseSegment && !waypointIsReverse(i)) || (!reverseSegment && waypointIsReverse(i))) {
                return lastInSegment;
            }
            lastInSegment = wp;
            if (wp.horizontalDistanceTo(truckPos) >= lookaheadDist) {
                return wp;
            }
            // The lookahead never passes a dump waypoint.
            if (wp.dumping() || wp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE) return wp;
        }
        return lastInSegment;
    }

    /**
     * Candidates are the waypoints from index 0 up to the first maneuver and at most 12 blocks of
     * route distance from the start. Because the list starts at 0 and is contiguous, a list index
     * is also a route index.
     */
    private int findDepartureIndex() {
        if (activeRoute == null) return 0;
        int end = Math.min(firstManeuverIndex(), activeRoute.size());
        List<RouteWaypoint> departure = new ArrayList<>();
        for (int i = 0; i < end && activeRoute.getDistanceFromStart(i) <= 12.0; i++) {
            departure.add(getAdjustedWaypoint(i));
        }
        return departureIndex(departure, truck.position());
    }

    /**
     * Returns the nearest candidate's index. Ties keep the earliest, and an empty list returns 0.
     */
    static int departureIndex(List<RouteWaypoint> departure, Vec3 position) {
        int closest = 0;
        double distance = Double.MAX_VALUE;
        for (int i = 0; i < departure.size(); i++) {
            double candidate = departure.get(i).horizontalDistanceTo(position);
            if (candidate < distance) { closest = i; distance = candidate; }
        }
        return closest;
    }

    /**
     * Compares squared horizontal distances over every shifted waypoint; height is ignored, so
     * stacked roads are indistinguishable.
     */
    private int findClosestWaypointIndex(Vec3 pos) {
        if (activeRoute == null || activeRoute.isEmpty()) return 0;
        int closestIndex = 0;
        double minDistanceSq = Double.MAX_VALUE;
        for (int i = 0; i < activeRoute.size(); i++) {
            RouteWaypoint wp = getAdjustedWaypoint(i);
            if (wp == null) continue;
            double dx = wp.x() - pos.x;
            double dz = wp.z() - pos.z;
            double distSq = dx * dx + dz * dz;
            if (distSq < minDistanceSq) {
                minDistanceSq = distSq;
                closestIndex = i;
            }
        }
        return closestIndex;
    }

    /**
     * Lets the truck skip a waypoint it overshot. For example, with previous (0,0), target (0,4)
     * and truck (0.5,4.3), progress along the segment past the target is 0.3, which is 0 or more,
     * and the sideways offset is 0.5, under 1.5, so it returns true. Dump targets, gear changes
     * and the first and last index never qualify.
     */
    private boolean passedCurrentSegment() {
        if (activeRoute == null || currentWaypointIndex <= 0 || currentWaypointIndex >= activeRoute.size() - 1) return false;
        RouteWaypoint target = getAdjustedWaypoint(currentWaypointIndex);
        RouteWaypoint previous = getAdjustedWaypoint(currentWaypointIndex - 1);
        if (target.dumping() || target.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE
                || waypointIsReverse(currentWaypointIndex)
                != waypointIsReverse(currentWaypointIndex + 1)) return false;
        double sx = target.x() - previous.x(), sz = target.z() - previous.z();
        double length = Math.hypot(sx, sz);
        if (length < 0.01) return false;
        double dx = truck.getX() - target.x(), dz = truck.getZ() - target.z();
        double progress = (dx * sx + dz * sz) / length;
        double lateral = Math.abs(dx * sz - dz * sx) / length;
        return progress >= 0.0 && lateral < 1.5;
    }

    /**
     * Out-of-range indexes, including -1, read as forward.
     */
    private boolean waypointIsReverse(int index) {
        return index >= 0 && index < reverseFlags.length && reverseFlags[index];
    }

    /**
     * Sums the polyline distance from the truck through the following waypoints and reports a
     * reverse waypoint met before 5 blocks have been summed.
     */
    private boolean nextIsReverseSoon() {
        if (activeRoute == null) return false;
        double remaining = 0.0;
        Vec3 cursor = truck.position();
        for (int i = currentWaypointIndex; i < activeRoute.size() && remaining < 5.0; i++) {
            if (waypointIsReverse(i)) return true;
            RouteWaypoint wp = activeRoute.get(i);
            if (wp == null) return false;
            remaining += wp.horizontalDistanceTo(cursor);
            cursor = wp.pos();
        }
        return false;
    }

    /**
     * The first index that is reverse or a dump point, or the route size when there is none; it
     * bounds both the station shift and the departure search.
     */
    private int firstManeuverIndex() {
        for (int i = 0; i < reverseFlags.length; i++) {
            RouteWaypoint wp = activeRoute.get(i);
            if (reverseFlags[i] || (wp != null && (wp.dumping()
                    || wp.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE))) return i;
        }
        return activeRoute == null ? 0 : activeRoute.size();
    }

    /**
     * The gear carries forward from the previous flag unless the recorded speed is clearly signed,
     * above 0.005 in size. Geometry can then still force reverse. For example, a near-zero speed
     * right after a reverse waypoint stays reverse, while a speed of +0.1 becomes forward unless
     * the motion opposes the recorded heading.
     */
    static boolean[] buildReverseFlags(DumpTruckRoute route) {
        boolean[] flags = new boolean[route.size()];
        for (int i = 0; i < route.size(); i++) {
            RouteWaypoint wp = route.get(i);
            if (wp == null) continue;
            boolean reverse = wp.reverse() || i > 0 && flags[i - 1];
            // A clear signed speed overrides the stored gear; the geometry
            // check below can still mark the waypoint as reverse.
            if (Math.abs(wp.speed()) > 0.005f) reverse = wp.speed() < 0.0f;
            if (i > 0) {
                RouteWaypoint prev = route.get(i - 1);
                if (prev != null) {
                    double dx = wp.x() - prev.x(), dz = wp.z() - prev.z();
                    double len = Math.hypot(dx, dz);
                    if (len > 0.12) {
                        double yaw = Math.toRadians(wp.yaw());
                        double dot = (dx / len) * -Math.sin(yaw) + (dz / len) * Math.cos(yaw);
                        if (dot < -0.35) reverse = true;
                    }
                }
            }
            flags[i] = reverse;
        }
        return flags;
    }

    /**
     * Before the first maneuver, forward non-dump waypoints are moved by the route's station
     * shift, fading out over 12 blocks. For example, at 3 blocks the factor is 0.75, smoothed to
     * about 0.854, so a shift of 2 in x adds about 1.71. The returned copy has no gear argument;
     * reverseFlags remain the gear source.
     */
    public RouteWaypoint getAdjustedWaypoint(int index) {
        if (activeRoute == null || activeRoute.isEmpty()) return null;
        RouteWaypoint raw = activeRoute.get(index);
        if (raw == null) return null;
        if (waypointIsReverse(index) || raw.dumping() || raw.bedAngle() > GroundworksDumpTruckEntity.DUMP_START_ANGLE
                || index >= firstManeuverIndex()) return raw;

        Vec3 shift = DumpTruckRouteManager.getRouteStationShift(getRouteName());
        if (shift == null || shift.lengthSqr() < 0.001) return raw;

        // Blend the station shift out over the first 12 blocks of the route
        double blendDist = 12.0;
        double distFromStart = activeRoute.getDistanceFromStart(index);
        double factor = distFromStart < blendDist ? (1.0 - (distFromStart / blendDist)) : 0.0;
        if (factor <= 0.001) return raw;

        // Smoothstep cosine interpolation
        double smoothFactor = 0.5 * (1.0 - Math.cos(factor * Math.PI));

        double adjX = raw.x() + shift.x * smoothFactor;
        double adjY = raw.y() + shift.y * smoothFactor;
        double adjZ = raw.z() + shift.z * smoothFactor;

        return new RouteWaypoint(adjX, adjY, adjZ, raw.yaw(), raw.pitch(), raw.roll(), raw.speed(), raw.bedAngle(), raw.dumping());
    }

    /**
     * Records where this truck actually waits, relative to raw waypoint 0. It is stored under the
     * route name, so any autopilot using that name reads the same shift.
     */
    public void updateStationShift() {
        if (state == AutopilotState.WAITING_FOR_LOAD && activeRoute != null && !activeRoute.isEmpty()) {
            RouteWaypoint startWp = activeRoute.get(0);
            Vec3 shift = truck.position().subtract(startWp.pos());
            DumpTruckRouteManager.setRouteStationShift(getRouteName(), shift);
        }
    }

    // --- Queue Helper ---

    public GroundworksDumpTruckEntity findTruckAhead(ServerLevel level) {
        Vec3 myPos = truck.position();
        boolean reversing = state == AutopilotState.REVERSING
                || state == AutopilotState.WAITING_IN_QUEUE && queueResumeState == AutopilotState.REVERSING
                || returningReverse && (state == AutopilotState.RETURNING
                || state == AutopilotState.WAITING_IN_QUEUE
                && queueResumeState == AutopilotState.RETURNING);
        Vec3 forward = truck.forwardVector().scale(reversing ? -1.0 : 1.0);
        Vec3 left = truck.leftVector();

        // The box is inflated by 14, matching the forward range, so no candidate inside that range
        // is missed.
        AABB searchBox = truck.getBoundingBox().inflate(14.0);
        GroundworksDumpTruckEntity closest = null;
        double closestDist = Double.MAX_VALUE;

        for (GroundworksDumpTruckEntity other : level.getEntitiesOfClass(GroundworksDumpTruckEntity.class, searchBox, e -> e != truck && !e.isRemoved())) {
            // Position of the other truck relative to our direction of travel
            Vec3 toOther = other.position().subtract(myPos);
            double fwdDist = toOther.dot(forward);
            double latDist = Math.abs(toOther.dot(left));

            // Must be in front of us within range, and laterally within lane (~3.0 meters)
            if (fwdDist > 0.5 && fwdDist < 14.0 && latDist < 3.0) {
                // Driving forward, ignore trucks facing against us; when
                // reversing, any heading counts.
                double dotForward = forward.dot(other.forwardVector());
                // Going forward, a truck pointing broadly against this one (dot of -0.4 or less)
                // is treated as oncoming and ignored; when reversing, any heading counts.
                if (reversing || dotForward > -0.4) {
                    if (fwdDist < closestDist) {
                        closestDist = fwdDist;
                        closest = other;
                    }
                }
            }
        }
        return closest;
    }

    // --- Getters & Serializers ---

    public Component getStatusReport() {
        return switch (state) {
            case IDLE -> Component.translatable("autopilot.pw_groundworks_dump_truck.idle");
            case RECORDING -> Component.translatable("autopilot.pw_groundworks_dump_truck.recording", recordingName, recordedWaypoints.size());
            case WAITING_FOR_LOAD -> Component.translatable("autopilot.pw_groundworks_dump_truck.waiting_load", getRouteName(), truck.storedUnits(), truck.capacity());
            case DRIVING -> Component.translatable("autopilot.pw_groundworks_dump_truck.driving", getRouteName(), currentWaypointIndex + 1, (activeRoute != null ? activeRoute.size() : 0), (activeRoute != null && !activeRoute.isEmpty()) ? (float) currentWaypointIndex / activeRoute.size() * 100.0f : 0.0f);
            case REVERSING -> Component.translatable("autopilot.pw_groundworks_dump_truck.reversing", getRouteName(), currentWaypointIndex + 1, (activeRoute != null ? activeRoute.size() : 0));
            case WAITING_IN_QUEUE -> waitingForDumpStation
                    ? Component.translatable("autopilot.pw_groundworks_dump_truck.dump_queue")
                    : Component.translatable("autopilot.pw_groundworks_dump_truck.truck_queue", getRouteName(), queuePrecedingTruckId);
            case DUMPING -> shuttle.isArmed() ? shuttle.status()
                    : Component.translatable("autopilot.pw_groundworks_dump_truck.dumping", getRouteName(), truck.getBedAngle(), truck.storedUnits());
            case PARKED, TO_SCREEN -> shuttle.status();
            case RETURNING -> shuttle.isArmed() ? shuttle.status()
                    : Component.translatable("autopilot.pw_groundworks_dump_truck.returning");
        };
    }

    /**
     * Only names, indexes and flags are written. Reverse flags, the reservation, the recorded
     * waypoints and the truck ahead are not, and are rebuilt or reset by load.
     */
    public void save(ValueOutput output) {
        output.putString("AutopilotState", state.name());
        output.putString("AutopilotRoute", getRouteName());
        output.putInt("AutopilotWaypoint", currentWaypointIndex);
        output.putBoolean("AutopilotLoop", loopEnabled);
        output.putString("AutopilotQueueResume", queueResumeState.name());
        output.putBoolean("AutopilotDumpQueue", waitingForDumpStation);
    }

    /**
     * An unknown state name falls back to IDLE. A route name that no longer resolves leaves
     * activeRoute as it was, so a fresh truck's driving tick sets IDLE.
     */
    public void load(ValueInput input, MinecraftServer server) {
        String stateStr = input.getStringOr("AutopilotState", AutopilotState.IDLE.name());
        String rName = input.getStringOr("AutopilotRoute", "");
        int wpIndex = input.getIntOr("AutopilotWaypoint", 0);
        boolean loop = input.getBooleanOr("AutopilotLoop", true);

        try {
            this.state = AutopilotState.valueOf(stateStr);
        } catch (Exception e) {
            this.state = AutopilotState.IDLE;
        }
        this.routeName = rName;
        this.currentWaypointIndex = wpIndex;
        this.loopEnabled = loop;
        try {
            queueResumeState = AutopilotState.valueOf(input.getStringOr(
                    "AutopilotQueueResume", AutopilotState.DRIVING.name()));
        } catch (IllegalArgumentException ignored) {
            queueResumeState = AutopilotState.DRIVING;
        }
        waitingForDumpStation = input.getBooleanOr("AutopilotDumpQueue", false);
        // Entity ids are assigned at runtime, so a saved id would not name the same truck after
        // reload; the queue wait re-resolves or resumes.
        queuePrecedingTruckId = -1;

        // Reconstruct route reference from the route manager
        if (server != null && !rName.isBlank() && state != AutopilotState.IDLE && state != AutopilotState.RECORDING) {
            this.activeRoute = DumpTruckRouteManager.getRoute(server, rName);
            if (this.activeRoute != null) {
                this.reverseFlags = buildReverseFlags(this.activeRoute);
            }
        }
    }
}
