/*
 * Drives a dump truck on the server in a loop: it parks beside an excavator, goes to a gradation
 * screen when asked, backs its dump lip up to the screen, tips the bed until empty, then returns
 * to the excavator. The owner calls tick once per game tick while the shuttle is armed, and the
 * phase field picks which step runs. Forward driving goes through navigate, which plans a path
 * with ShuttlePathPlanner and follows it. Every planned pose and probe must pass a ground-height
 * check against padY. The dump slot at the screen is shared with other trucks through
 * DumpStationReservations.
 */
package com.brileria.groundworksdumptruck.route;

import com.brileria.groundworks.api.GroundworksApi;
import com.brileria.groundworksdumptruck.entity.GroundworksDumpTruckEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Server-side shuttle loop between an excavator's loading slot and a gradation screen. */
public final class DumpTruckShuttle {

    public enum Result { ARMED, NO_EXCAVATOR, NO_SCREEN }

    /**
     * Entity type keys matched by resolve and findNearest to find the excavator and the screen.
     */
    private static final Identifier EXCAVATOR_ID =
            Identifier.fromNamespaceAndPath("pw_groundworks_excavator", "excavator");
    private static final Identifier SCREEN_ID =
            Identifier.fromNamespaceAndPath("pw_groundworks_gradation_screen", "gradation_screen");

    /**
     * Distances in blocks: the sideways park offset from the excavator, the offset along its
     * heading, how far in front of the screen the truck stops before reversing, where the truck
     * stands while its lip is over the screen, the largest allowed dip below padY, and the screen
     * search range.
     */
    static final double SIDE_GAP = 4.0;
    static final double BED_BEHIND = 1.8;
    static final double STANDOFF = 8.0;
    static final double LIP_BEHIND = 3.675;
    static final double MAX_DROP = 0.75;
    static final double SEARCH_RADIUS = 96.0;

    private final GroundworksDumpTruckEntity truck;
    private boolean armed;
    private DumpTruckAutopilot.AutopilotState phase = DumpTruckAutopilot.AutopilotState.IDLE;
    /**
     * Cached entity ids, or -1 for none; resolve falls back to a nearest-entity search when the id
     * no longer resolves.
     */
    private int trackedExcavatorId = -1;
    private int trackedScreenId = -1;
    /**
     * Heading chosen by selectApproach; the truck faces this way at the standoff and while it
     * reverses onto the screen.
     */
    private float approachYaw;
    /**
     * Ground height under the excavator, taken in arm. Every footprint check and every navigate
     * target is measured against it.
     */
    private double padY = Double.NaN;
    private int stuckTicks;
    private int dumpTicks;
    private int creepCount;
    /**
     * Anchor for stuck detection; it moves only once the truck has gone at least 0.04 blocks from
     * it.
     */
    private Vec3 lastProgress = Vec3.ZERO;
    /**
     * Planned route and the index of the point last matched; the index only moves forward while
     * following.
     */
    private List<ShuttlePathPlanner.Point> path = List.of();
    private int pathIndex;
    private Vec3 pathGoal;
    private Vec3 approachScreenPosition;
    /**
     * Cooldown in ticks after a failed plan. While it is above zero, planning is skipped and the
     * shuttle pauses instead.
     */
    private int retryTicks;
    /**
     * Reason shown by status for the current tick; tick clears it at the start.
     */
    private Component blocked = null;
    /** A horn pressed while still returning is remembered and replayed once parked. */
    private boolean loadHornPending;

    public DumpTruckShuttle(GroundworksDumpTruckEntity truck) {
        this.truck = truck;
    }

    public boolean isArmed() {
        return armed;
    }

    public DumpTruckAutopilot.AutopilotState phase() {
        // Reports IDLE whenever disarmed, whatever phase was last stored.
        return armed ? phase : DumpTruckAutopilot.AutopilotState.IDLE;
    }

    /**
     * Clears all progress and gives up any dump-slot reservation, so a later arm starts from
     * RETURNING with no stale path.
     */
    public void disarm() {
        armed = false;
        phase = DumpTruckAutopilot.AutopilotState.IDLE;
        trackedExcavatorId = -1;
        trackedScreenId = -1;
        stuckTicks = 0;
        dumpTicks = 0;
        creepCount = 0;
        clearPath();
        blocked = null;
        loadHornPending = false;
        if (truck.level() instanceof ServerLevel level) {
            DumpStationReservations.release(level, truck);
        }
    }

    /**
     * The excavator must be within 32 blocks or nothing changes. A missing screen still arms the
     * shuttle and returns NO_SCREEN; tickToScreen keeps searching for one later.
     */
    public Result arm(ServerLevel level) {
        Entity excavator = findNearest(level, truck.position(), EXCAVATOR_ID, 32.0);
        if (excavator == null) {
            return Result.NO_EXCAVATOR;
        }
        trackedExcavatorId = excavator.getId();
        // Measures the pad height once, under the excavator, and keeps it for the whole session.
        padY = groundY(level, excavator.getX(), excavator.getY(), excavator.getZ());
        Entity screen = findNearest(level, truck.position(), SCREEN_ID, SEARCH_RADIUS);
        trackedScreenId = screen != null ? screen.getId() : -1;
        armed = true;
        stuckTicks = 0;
        creepCount = 0;
        phase = DumpTruckAutopilot.AutopilotState.RETURNING;
        return screen == null ? Result.NO_SCREEN : Result.ARMED;
    }

    /** A full bed plus a horn becomes a one-shot to-screen request. */
    public void onHorn() {
        // Ignored unless armed with a full bed. A horn while RETURNING is stored and replayed by
        // tickReturn on parking. In any other phase besides PARKED it is dropped.
        if (!armed || !truck.isBedFull()) {
            return;
        }
        if (phase == DumpTruckAutopilot.AutopilotState.RETURNING) {
            loadHornPending = true;
            return;
        }
        if (phase != DumpTruckAutopilot.AutopilotState.PARKED) {
            return;
        }
        loadHornPending = false;
        phase = DumpTruckAutopilot.AutopilotState.TO_SCREEN;
        // clearPath also zeroes retryTicks, and a null approach position forces selectApproach to
        // run on the next TO_SCREEN tick.
        clearPath();
        approachScreenPosition = null;
        stuckTicks = 0;
        creepCount = 0;
        dumpTicks = 0;
    }

    public void tick(ServerLevel level) {
        if (!armed) return;
        // Each tick starts with no reason set, so a pause shows only for as long as its cause
        // lasts.
        blocked = null;
        if (retryTicks > 0) retryTicks--;
        Entity excavator = resolve(level, trackedExcavatorId, EXCAVATOR_ID, 48.0);
        if (excavator == null) {
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_excavator"));
            return;
        }
        trackedExcavatorId = excavator.getId();
        // The truck must stay within 2 blocks of padY. Otherwise it gives up any reservation and
        // waits in place.
        if (Math.abs(truck.getY() - padY) > 2.0) {
            DumpStationReservations.release(level, truck);
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.off_grade"));
            return;
        }
        switch (phase) {
            case RETURNING -> tickReturn(level, excavator);
            case PARKED -> {
                // Drifted out of the loading slot: drive back into it.
                if (horizontal(truck.position(),
                        parkPosition(excavator.position(), excavator.getYRot())) > 2.0) {
                    phase = DumpTruckAutopilot.AutopilotState.RETURNING;
                    clearPath();
                }
                // Parked trucks hold still with the bed input at -0.5, the same value used while
                // driving.
                hold(-0.5f);
            }
            case TO_SCREEN -> tickToScreen(level);
            case REVERSING -> tickReverse(level);
            case DUMPING -> tickDump(level);
            // Any other stored phase, such as IDLE, is treated as PARKED.
            default -> { phase = DumpTruckAutopilot.AutopilotState.PARKED; }
        }
    }

    public Component status() {
        if (blocked != null) {
            return Component.translatable("shuttle.pw_groundworks_dump_truck.blocked_prefix",
                    blocked);
        }
        return switch (phase) {
            case RETURNING -> Component.translatable("shuttle.pw_groundworks_dump_truck.returning");
            case PARKED -> Component.translatable("shuttle.pw_groundworks_dump_truck.parked");
            case TO_SCREEN -> Component.translatable("shuttle.pw_groundworks_dump_truck.to_screen");
            case REVERSING -> Component.translatable("shuttle.pw_groundworks_dump_truck.reversing");
            // While dumping, the status also shows the units still in the bed.
            case DUMPING -> Component.translatable("shuttle.pw_groundworks_dump_truck.dumping",
                    truck.storedUnits());
            default -> CommonComponents.EMPTY;
        };
    }

    private void tickReturn(ServerLevel level, Entity excavator) {
        // The slot follows the excavator, so it is recomputed each tick. For example, an excavator
        // at (0,64,0) with yaw 0 gives a park point of (-4,64,1.8).
        Vec3 park = parkPosition(excavator.position(), excavator.getYRot());
        float parkYaw = excavator.getYRot();
        // The dump slot is released only once away from the station with the bed lowered.
        boolean atDumpStation = horizontal(truck.position(), dumpStationTarget(level)) <= 12.0;
        if (!atDumpStation && truck.getBedAngle() <= 1.0f) {
            DumpStationReservations.release(level, truck);
        }
        // Another truck nearer to (or parked in) the loading slot makes this one queue behind it.
        double ownDistance = horizontal(truck.position(), park);
        // Searches a 10×4×10 box around the park point. Another truck counts if ownsLoadingSlot
        // says so, and a truck with no active autopilot is treated as parked.
        boolean occupied = !level.getEntitiesOfClass(GroundworksDumpTruckEntity.class,
                new AABB(park, park).inflate(5.0, 2.0, 5.0),
                other -> other != truck && !other.isRemoved()
                        && ownsLoadingSlot(ownDistance, truck.getId(),
                        horizontal(other.position(), park), other.getId(),
                        !other.getAutopilot().isActive() || other.getAutopilot().getState()
                                == DumpTruckAutopilot.AutopilotState.PARKED)).isEmpty();
        if (occupied) {
            // The queue spot is 12 blocks back along the excavator's heading from the park point.
            // The truck holds within 1.5 blocks of it.
            Vec3 queue = park.subtract(forwardVector(parkYaw).scale(12.0));
            if (horizontal(truck.position(), queue) < 1.5) {
                hold(-0.5f);
            } else {
                navigate(level, queue, parkYaw);
            }
            if (blocked == null) {
                blocked = Component.translatable("shuttle.pw_groundworks_dump_truck.queue_load");
            }
            return;
        }
        double dist = horizontal(truck.position(), park);
        // Parking needs the truck within 1.6 blocks of the slot and within 12° of the excavator's
        // heading.
        if (dist < 1.6 && Math.abs(Mth.wrapDegrees(parkYaw - truck.getYRot())) < 12.0f) {
            truck.getMovementController().stopMotion();
            hold(-0.5f);
            phase = DumpTruckAutopilot.AutopilotState.PARKED;
            if (loadHornPending) onHorn();
            return;
        }
        navigate(level, park, parkYaw);
    }

    private void tickToScreen(ServerLevel level) {
        Entity screen = resolve(level, trackedScreenId, SCREEN_ID, SEARCH_RADIUS);
        if (screen == null) {
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_screen"));
            return;
        }
        trackedScreenId = screen.getId();
        // The reservation is taken again every tick. On failure, pause releases this truck's
        // claim, since the phase is TO_SCREEN.
        if (!DumpStationReservations.acquire(level, truck, screen.position())) {
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.slot_occupied"));
            return;
        }
        // Approach selection runs again only if none exists yet or the screen has moved more than
        // 1 block since the last one.
        if (approachScreenPosition == null
                || horizontal(approachScreenPosition, screen.position()) > 1.0) {
            if (retryTicks > 0) {
                pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_access"));
                return;
            }
            clearPath();
            if (!selectApproach(level, screen)) {
                DumpStationReservations.release(level, truck);
                // After a failed search the reservation is released and the next search waits 40
                // ticks.
                retryTicks = 40;
                pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_access"));
                return;
            }
            approachScreenPosition = screen.position();
        }
        Vec3 standoff = pose(screen.position(), approachYaw, STANDOFF);
        double dist = horizontal(truck.position(), standoff);
        float yawErr = Math.abs(Mth.wrapDegrees(approachYaw - truck.getYRot()));
        // Reversing starts only from a near stop at the standoff: within 1.5 blocks, 10° of
        // approachYaw, and speed under 0.02.
        if (dist < 1.5 && yawErr < 10.0f && Math.abs(truck.getMovementController().forwardSpeed()) < 0.02f) {
            phase = DumpTruckAutopilot.AutopilotState.REVERSING;
            stuckTicks = 0;
            hold(-0.5f);
            return;
        }
        navigate(level, standoff, approachYaw);
    }

    private void tickReverse(ServerLevel level) {
        Entity screen = resolve(level, trackedScreenId, SCREEN_ID, SEARCH_RADIUS);
        if (screen == null) {
            // If the screen vanishes mid-reverse, the truck stops with the bed input at 0 and
            // keeps its phase.
            hold(0.0f);
            return;
        }
        Vec3 lip = truck.getDumpLipWorldPosition();
        // After a creep the lip must get closer, 0.6 instead of 1.0, before dumping resumes.
        if (horizontal(lip, screen.position()) <= (creepCount > 0 ? 0.6 : 1.0)) {
            truck.getMovementController().stopMotion();
            phase = DumpTruckAutopilot.AutopilotState.DUMPING;
            dumpTicks = 0;
            truck.setControlInputs(0.0f, 0.0f, 1.0f);
            return;
        }
        // The target is the truck position that puts the lip over the screen, 3.675 blocks out
        // along approachYaw.
        Vec3 pose = pose(screen.position(), approachYaw, LIP_BEHIND);
        driveToward(level, pose, true, screen);
    }

    private void tickDump(ServerLevel level) {
        dumpTicks++;
        // The load ends when the bed is empty and lowered under 8°; until then an empty bed keeps
        // getting a -1.0 input.
        if (truck.getBedAngle() < 8.0f && truck.storedUnits() <= 0) {
            phase = DumpTruckAutopilot.AutopilotState.RETURNING;
            stuckTicks = 0;
            hold(-0.5f);
            return;
        }
        if (truck.storedUnits() > 0) {
            // After 400 ticks with load left, screen_full is shown, but dumping goes on.
            if (dumpTicks > 400) {
                blocked = Component.translatable("shuttle.pw_groundworks_dump_truck.screen_full");
            }
            // If load remains after 80 ticks and the lip is over 1.2 blocks from the screen, the
            // truck reverses again, at most twice per trip. dumpTicks restarts for each attempt.
            if (dumpTicks > 80 && truck.storedUnits() > 0 && creepCount < 2) {
                Entity screen = resolve(level, trackedScreenId, SCREEN_ID, SEARCH_RADIUS);
                if (screen != null && horizontal(truck.getDumpLipWorldPosition(), screen.position()) > 1.2) {
                    creepCount++;
                    dumpTicks = 0;
                    phase = DumpTruckAutopilot.AutopilotState.REVERSING;
                    return;
                }
            }
            truck.setControlInputs(0.0f, 0.0f, 1.0f);
            return;
        }
        truck.setControlInputs(0.0f, 0.0f, -1.0f);
    }

    private void driveToward(ServerLevel level, Vec3 target, boolean reverse, Entity screen) {
        Vec3 delta = target.subtract(truck.position());
        // The two formulas differ by 180°, so when reversing the rear points at the target. Only
        // the size of the error is used, to pick the speed.
        float faceYaw = reverse
                ? (float) Math.toDegrees(Math.atan2(delta.x, -delta.z))
                : (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
        float yawErr = Mth.wrapDegrees(faceYaw - truck.getYRot());
        float steer = DumpTruckAutopilot.steeringInput(wheelAngle(delta, truck.getYRot()),
                truck.getMovementController().steerAngle());
        float speed = truck.getMovementController().forwardSpeed();
        Vec3 probe = probeAhead(reverse);
        // The footprint is checked 2.2 blocks behind the truck when reversing and 2.4 ahead when
        // going forward. A failed check still counts toward stuck detection.
        if (!footprintHolds(level, probe, truck.getYRot())) {
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.edge_reverse"));
            noteStuck();
            return;
        }
        // The truck slows from 0.065 to 0.035 when the heading is more than 28° off, and the sign
        // sets the direction.
        float desiredSpeed = (reverse ? -1 : 1) * (Math.abs(yawErr) > 28.0f ? 0.035f : 0.065f);
        truck.setControlInputs(DumpTruckAutopilot.speedInput(desiredSpeed, speed), steer, -0.5f);
        noteStuck();
    }

    /**
     * Pure-pursuit steering: atan(-7.3·lateral/d²) in degrees, clamped to ±32°, with d² at least
     * 0.25 so it never divides by zero. For example, delta (1,0,6) at yaw 0 gives lateral 1 and d²
     * 37, so atan(-0.197) ≈ -11.2°.
     */
    static float wheelAngle(Vec3 targetDelta, float yaw) {
        double lateral = targetDelta.dot(leftVector(yaw));
        return Mth.clamp((float) Math.toDegrees(Math.atan(
                -7.3 * lateral / Math.max(0.25, targetDelta.horizontalDistanceSqr()))), -32.0f, 32.0f);
    }

    private void clearPath() {
        path = List.of();
        pathGoal = null;
        pathIndex = 0;
        // Resetting retryTicks here lets any caller that clears the path plan again at once,
        // unless it sets the cooldown afterwards.
        retryTicks = 0;
    }

    private void pause(Component reason) {
        blocked = reason;
        hold(-0.5f);
        // While reversing or dumping, the truck keeps its dump-slot reservation through a pause,
        // so another truck cannot claim the slot under it.
        if (phase != DumpTruckAutopilot.AutopilotState.REVERSING
                && phase != DumpTruckAutopilot.AutopilotState.DUMPING
                && truck.level() instanceof ServerLevel level) {
            DumpStationReservations.release(level, truck);
        }
    }

    /**
     * The other truck has the slot only if it is within 5 blocks of it. A parked one always wins.
     * Otherwise the nearer truck wins by more than 0.25 blocks, and closer ties go to the lower
     * id. For example, own 3.0 and other 2.9 is a tie, so the lower id wins; other 2.5 wins
     * outright.
     */
    static boolean ownsLoadingSlot(double ownDistance, int ownId,
                                   double otherDistance, int otherId, boolean parked) {
        if (otherDistance >= SIDE_GAP + 1.0) return false;
        if (parked) return true;
        return otherDistance < ownDistance - 0.25
                || (Math.abs(otherDistance - ownDistance) <= 0.25 && otherId < ownId);
    }

    private Vec3 dumpStationTarget(ServerLevel level) {
        Entity screen = level.getEntity(trackedScreenId);
        return screen == null ? truck.position().add(100.0, 0.0, 0.0) : screen.position();
    }

    /**
     * Samples a 3×2 grid at ±3.2 blocks along the heading and ±1.4 blocks across it, at 0. Every
     * sample must hold.
     */
    private boolean footprintHolds(ServerLevel level, Vec3 center, float yaw) {
        Vec3 forward = forwardVector(yaw);
        Vec3 left = leftVector(yaw);
        for (double longitudinal : new double[] { -3.2, 0.0, 3.2 }) {
            for (double lateral : new double[] { -1.4, 1.4 }) {
                if (!holdsLevel(level,
                        center.add(forward.scale(longitudinal)).add(left.scale(lateral)), null)) {
                    return false;
                }
            }
        }
        return true;
    }

    private void navigate(ServerLevel level, Vec3 target, float yaw) {
        target = new Vec3(target.x, padY, target.z);
        // Another plan is made only when the goal moves more than 1 block, so small target drift
        // keeps the current path.
        if (pathGoal != null && horizontal(pathGoal, target) > 1.0) {
            clearPath();
        }
        if (path.isEmpty()) {
            if (retryTicks > 0) {
                pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_route"));
                return;
            }
            for (ShuttlePathPlanner.Path candidate : ShuttlePathPlanner.candidates(
                    truck.position(), truck.getYRot(), target, yaw)) {
                // The first candidate whose every point has level ground is taken, in the order
                // the planner returns them.
                if (candidate.points().stream().allMatch(p -> footprintHolds(level, p.position(), p.yaw()))) {
                    path = candidate.points();
                    pathGoal = target;
                    pathIndex = 0;
                    break;
                }
            }
            if (path.isEmpty()) {
                retryTicks = 40;
                pause(Component.translatable("shuttle.pw_groundworks_dump_truck.no_turning_space"));
                return;
            }
        }
        int nearest = pathIndex;
        double best = Double.MAX_VALUE;
        // Looks for the closest point among the next 14 from pathIndex. Since the search starts at
        // pathIndex, the truck never snaps back to an earlier part of the path.
        for (int i = pathIndex; i < Math.min(path.size(), pathIndex + 14); i++) {
            double distance = horizontal(truck.position(), path.get(i).position());
            if (distance < best) {
                best = distance;
                nearest = i;
            }
        }
        pathIndex = nearest;
        // Aims 7 points past the closest one, or at the last point near the end, to smooth
        // steering.
        Vec3 aim = path.get(Math.min(path.size() - 1, pathIndex + 7)).position();
        if (!footprintHolds(level, probeAhead(false), truck.getYRot())) {
            clearPath();
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.edge_forward"));
            return;
        }
        double remaining = horizontal(truck.position(), target);
        // Arrival needs to be within 1 block of the target and within 10° of the wanted heading.
        if (remaining < 1.0 && Math.abs(Mth.wrapDegrees(yaw - truck.getYRot())) < 10.0f) {
            hold(-0.5f);
            return;
        }
        Vec3 delta = aim.subtract(truck.position());
        float angle = wheelAngle(delta, truck.getYRot());
        // Speed drops from 0.12 to 0.055 within 4 blocks of the target. Here the speed is always
        // positive, so this code drives forward only.
        float desiredSpeed = remaining < SIDE_GAP ? 0.055f : 0.12f;
        truck.setControlInputs(
                DumpTruckAutopilot.speedInput(desiredSpeed, truck.getMovementController().forwardSpeed()),
                DumpTruckAutopilot.steeringInput(angle, truck.getMovementController().steerAngle()),
                -0.5f);
        noteStuck();
    }

    private void hold(float bed) {
        truck.getMovementController().stopMotion();
        truck.setControlInputs(0.0f, 0.0f, bed);
    }

    private void noteStuck() {
        Vec3 now = truck.position();
        // Small moves add up against the anchor, so slow creeping still resets the count once 0.04
        // blocks are covered. After 160 ticks without that, the path is dropped and a 40-tick
        // cooldown starts.
        if (horizontal(now, lastProgress) < 0.04) stuckTicks++;
        else {
            stuckTicks = 0;
            lastProgress = now;
        }
        if (stuckTicks > 160) {
            stuckTicks = 0;
            clearPath();
            retryTicks = 40;
            pause(Component.translatable("shuttle.pw_groundworks_dump_truck.passage_blocked"));
        }
    }

    private boolean selectApproach(ServerLevel level, Entity screen) {
        float bestYaw = screen.getYRot();
        double best = Double.MAX_VALUE;
        boolean found = false;
        ShuttlePathPlanner.Path bestPath = null;
        Vec3 bestGoal = null;
        // Tries eight headings 45° apart, starting from the screen's own yaw. A heading counts
        // only if the standoff, the lip pose and the reversing line between them all have level
        // ground.
        for (int step = 0; step < 8; step++) {
            float yaw = Mth.wrapDegrees(screen.getYRot() + step * 45.0f);
            Vec3 standoff = pose(screen.position(), yaw, STANDOFF);
            Vec3 lipPose = pose(screen.position(), yaw, LIP_BEHIND);
            if (!footprintHolds(level, standoff, yaw) || !footprintHolds(level, lipPose, yaw)
                    || !segmentHolds(level, standoff, lipPose, screen)) continue;
            Vec3 goal = new Vec3(standoff.x, padY, standoff.z);
            // Only the first drivable candidate per heading counts, and only if shorter than the best so far.
            for (ShuttlePathPlanner.Path candidate : ShuttlePathPlanner.candidates(
                    truck.position(), truck.getYRot(), goal, yaw)) {
                // Example: heading 0 yields a 30-block path. If heading 45's first candidate is 25
                // and drivable, it replaces it. If heading 90's first candidate is 35, that
                // heading is dropped at once, even if later candidates are shorter.
                if (candidate.length() >= best) break;
                if (!candidate.points().stream().allMatch(
                        p -> footprintHolds(level, p.position(), p.yaw()))) continue;
                best = candidate.length();
                bestYaw = yaw;
                bestPath = candidate;
                bestGoal = goal;
                found = true;
                break;
            }
        }
        // On success, the path found is kept as the route, so navigate uses it without planning
        // again.
        if (found) {
            approachYaw = bestYaw;
            path = bestPath.points();
            pathGoal = bestGoal;
            pathIndex = 0;
        }
        return found;
    }

    private boolean segmentHolds(ServerLevel level, Vec3 from, Vec3 to, Entity screen) {
        double dist = horizontal(from, to);
        // Samples about every block, never fewer than one step, skipping the start point. For
        // example, standoff to lip is 8 - 3.675 = 4.325 blocks, which gives 5 checks at t = 0.2 to
        // 1.0.
        int steps = Math.max(1, (int) Math.ceil(dist));
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            Vec3 point = new Vec3(Mth.lerp(t, from.x, to.x), from.y, Mth.lerp(t, from.z, to.z));
            if (!footprintHolds(level, point, approachYawFor(from, to))) return false;
        }
        return true;
    }

    /**
     * Returns the yaw whose forwardVector points from `to` toward `from`. Used on the
     * standoff-to-lip line, it faces the truck away from the screen, as it is while reversing.
     */
    private static float approachYawFor(Vec3 from, Vec3 to) {
        Vec3 delta = from.subtract(to);
        return (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
    }

    private boolean holdsLevel(ServerLevel level, Vec3 point, Entity screen) {
        // A point holds if a surface is found and it lies from 0.75 below padY to 1.25 above it.
        double surface = columnSurface(level, point.x, padY, point.z);
        if (Double.isNaN(surface)) return false;
        return surface >= padY - MAX_DROP && surface <= padY + 1.25;
    }

    private Vec3 probeAhead(boolean reverse) {
        Vec3 forward = truck.forwardVector();
        double distance = reverse ? -2.2 : 2.4;
        return truck.position().add(forward.scale(distance));
    }

    private Entity resolve(ServerLevel level, int id, Identifier typeId, double radius) {
        // Uses the cached id only while that entity is alive and still of the expected type.
        // Otherwise it searches again around the truck.
        if (id >= 0) {
            Entity entity = level.getEntity(id);
            if (entity != null && entity.isAlive()
                    && typeId.equals(EntityType.getKey(entity.getType()))) {
                return entity;
            }
        }
        return findNearest(level, truck.position(), typeId, radius);
    }

    private static Entity findNearest(ServerLevel level, Vec3 origin, Identifier typeId,
                                      double radius) {
        // The box reaches the given radius sideways and 16 blocks up and down. The nearest match
        // is picked by squared 3D distance.
        AABB box = new AABB(origin, origin).inflate(radius, 16.0, radius);
        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        for (Entity entity : level.getEntities((Entity) null, box,
                candidate -> candidate.isAlive() && typeId.equals(EntityType.getKey(candidate.getType())))) {
            double dist = entity.position().distanceToSqr(origin);
            if (dist < bestDist) {
                best = entity;
                bestDist = dist;
            }
        }
        return best;
    }

    static Vec3 parkPosition(Vec3 excavator, float yaw) {
        return excavator
                .add(leftVector(yaw).scale(-SIDE_GAP))   // park to the excavator's right
                .add(forwardVector(yaw).scale(BED_BEHIND)); // offset along the excavator's heading
    }

    static Vec3 pose(Vec3 screen, float yaw, double distance) {
        return screen.add(forwardVector(yaw).scale(distance));
    }

    /**
     * At yaw 0 this is (0,0,1) and at yaw 90 it is (-1,0,0); leftVector gives (1,0,0) and (0,0,1)
     * for the same yaws.
     */
    static Vec3 forwardVector(float yaw) {
        double rad = Math.toRadians(yaw);
        return new Vec3(-Math.sin(rad), 0.0, Math.cos(rad));
    }

    static Vec3 leftVector(float yaw) {
        double rad = Math.toRadians(yaw);
        return new Vec3(Math.cos(rad), 0.0, Math.sin(rad));
    }

    private static double horizontal(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double groundY(ServerLevel level, double x, double y, double z) {
        // When no surface is found, the given y is used instead.
        double surface = columnSurface(level, x, y, z);
        return Double.isNaN(surface) ? y : surface;
    }

    private static double columnSurface(ServerLevel level, double x, double y, double z) {
        // Scans down seven blocks, starting from the block that holds y + 0.8. In each block, the
        // Groundworks surface height is used first; otherwise it takes the highest collision box
        // over the point's x,z. It returns NaN when none of the seven blocks gives a height.
        BlockPos start = BlockPos.containing(x, y + 0.8, z);
        for (int dy = 0; dy <= 6; dy++) {
            BlockPos check = start.below(dy);
            BlockState state = level.getBlockState(check);
            double sampled = GroundworksApi.getSurfaceWorldY(level, check, x, z);
            if (Double.isFinite(sampled)) return sampled;
            VoxelShape shape = state.getCollisionShape(level, check);
            if (!shape.isEmpty()) {
                double localX = x - check.getX();
                double localZ = z - check.getZ();
                double highest = Double.NaN;
                for (AABB box : shape.toAabbs()) {
                    if (localX >= box.minX && localX <= box.maxX
                            && localZ >= box.minZ && localZ <= box.maxZ) {
                        highest = Double.isNaN(highest) ? box.maxY : Math.max(highest, box.maxY);
                    }
                }
                if (Double.isFinite(highest)) return check.getY() + highest;
            }
        }
        return Double.NaN;
    }
}
