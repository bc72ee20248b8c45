/*
 * Moves a manipulated entity toward a destination block, one step per tick, in a way chosen by the
 * entity's kind. Mobs hand the target to their own navigation. Living entities that can fly steer
 * straight at the target, probing for a clear direction around obstacles. Other living entities
 * follow waypoints from an A* search over standable blocks. Ground movement keeps state across
 * ticks: the path and the index into it, a repath timer, stuck detection that blacklists block
 * regions, a jump cooldown and a smoothed yaw. Only the destination and the two tick counters are
 * saved, so after a load the path is rebuilt because the waypoint list is empty.
 */
package net.prinovan.lotm.capabilities.manipulated_player_data.Commands.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.CommandType;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;
import net.prinovan.lotm.mixin.LivingEntityInvoker;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

public class MoveToCommand implements ICommand {

    private static final boolean DEBUG_PARTICLES = true;
    private static final int DEBUG_PARTICLE_INTERVAL = 5;
    private int debugTimer = 0;
    /**
     * Walk and sprint speeds are the horizontal velocity targets in blocks per tick. FLY_SPEED
     * scales the unit flight direction.
     */
    private static final double WALK_SPEED       = 0.215;
    private static final double SPRINT_SPEED     = 0.2795;
    private static final double FLY_SPEED        = 0.55;
    /**
     * Used three ways: as the Manhattan radius for finishing, as the A* goal test, and as the
     * radius inside which flight brakes.
     */
    private static final int    ARRIVAL_DIST     = 2;
    /**
     * Horizontal distance from a waypoint's column centre that counts as reaching it.
     */
    private static final double WAYPOINT_REACH_H = 0.6;
    private static final int    LOOKAHEAD        = 5;
    /**
     * Ticks between forced repaths. Counters start at this value, so the first mob tick asks its
     * navigation for a path at once.
     */
    private static final int RECALC_INTERVAL = 200;
    /**
     * The entity counts as stuck after 25 consecutive ground ticks in which it moves less than
     * 0.06 blocks.
     */
    private static final int    STUCK_THRESHOLD  = 25;
    private static final double STUCK_MIN_DELTA  = 0.06;
    private static final int    STRIKES_TO_BLACKLIST = 2;
    private static final int MAX_PATH_NODES = 16384;
    /**
     * The speed ratio is 1, so this evaluates to 4.633 per flat straight step.
     */
    private static final double COST_WALK      = 1.0 * WALK_SPEED / WALK_SPEED * 4.633;
    private static final double COST_DIAGONAL  = COST_WALK * Mth.SQRT_OF_TWO;
    /**
     * Path costs for climbing one block and for dropping one block. They replace the flat step
     * cost, so a straight climb costs 8.633 in total.
     */
    private static final double COST_JUMP_UP   = 8.633;
    private static final double COST_DROP      = 3.7064000000000004;
    private static final double JUMP_VELOCITY    = 0.44;
    private static final int    JUMP_COOLDOWN_TICKS = 12;
    private BlockPos destination;
    private Entity mover;
    private static final int DEFAULT_MAX_DURATION = 999999999;
    /**
     * 999999999 ticks unless a constructor or load sets a limit.
     */
    private int maxDuration = DEFAULT_MAX_DURATION;
    private int ticksElapsed = 0;
    /**
     * The search path, beginning at the entity's start block. waypointIdx is the waypoint
     * currently being approached.
     */
    private final List<BlockPos> waypoints = new ArrayList<>();
    private int waypointIdx = 0;
    private int recalcTimer = RECALC_INTERVAL;
    private Vec3 lastPos = null;
    private int stuckTimer = 0;
    private BlockPos lastStuckPos = null;
    private int blacklistStrikes = 0;
    /**
     * Block keys from longHash that A* refuses to enter. They are cleared only by resetPath.
     */
    private final Set<Long> blacklist = new HashSet<>();
    private int jumpCooldown = 0;
    /**
     * NaN means not yet seeded. faceDirection seeds it from the entity's current yaw on first use.
     */
    private float smoothYaw = Float.NaN;
    public MoveToCommand(BlockPos pos) { this.destination = pos; }
    public MoveToCommand() {}
    public MoveToCommand(BlockPos pos, int maxDurationTicks) {
        this.destination = pos;
        this.maxDuration = maxDurationTicks;
    }
    @Override public CommandType getType() { return CommandType.MOVE_TO; }
    /**
     * Also clears the blacklist and restarts ticksElapsed, so the time limit counts from the new
     * target.
     */
    public void setPos(BlockPos pos) { this.destination = pos; resetPath(); }

    @Override
    public void tick(Entity manipulated, Entity owner) {
        ticksElapsed++;
        // The first ticked entity is kept for isFinished. Before any tick, isFinished can only be
        // true by timeout.
        if (this.mover == null) this.mover = manipulated;
        if (destination == null) return;

        // Checked before LivingEntity because every Mob is also a LivingEntity.
        if (manipulated instanceof Mob mob) { tickMob(mob); return; }

        if (manipulated instanceof LivingEntity le) {
            if (BeyonderUtil.canFly(le)) tickFlying(le);
            else                         tickGround(le);
        }
    }

    @Override
    public boolean isFinished() {
        if (ticksElapsed >= maxDuration) return true;
        if (mover == null || destination == null) return false;

        // With a path, arrival is measured against the last waypoint, which may be a nearby
        // standable block or the closest node explored. For example, an entity at (10,64,10) with
        // a final waypoint at (11,64,11) gives hDist 2 and a y gap of 0, so it is finished.
        if (!waypoints.isEmpty()) {
            BlockPos finalWp = waypoints.get(waypoints.size() - 1);
            BlockPos bp = mover.blockPosition();
            int hDist = Math.abs(bp.getX() - finalWp.getX()) + Math.abs(bp.getZ() - finalWp.getZ());
            return hDist <= ARRIVAL_DIST && Math.abs(bp.getY() - finalWp.getY()) <= 1;
        }
        return mover.blockPosition().distManhattan(destination) <= ARRIVAL_DIST;
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // A null destination is left out, so load reads it back as null and tick returns early.
        if (destination != null) tag.put("ManipulationMoveToTarget", NbtUtils.writeBlockPos(destination));
        tag.putInt("MaxDuration", maxDuration);
        tag.putInt("TicksElapsed", ticksElapsed);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        destination = NbtUtils.readBlockPos(tag, "ManipulationMoveToTarget").orElse(null);
        if (tag.contains("MaxDuration"))
            maxDuration = tag.getInt("MaxDuration");
        if (tag.contains("TicksElapsed"))
            ticksElapsed = tag.getInt("TicksElapsed");
    }

    private void tickMob(Mob mob) {
        // Repaths every 200 ticks, or as soon as the navigation reports it is done.
        if (++recalcTimer >= RECALC_INTERVAL || mob.getNavigation().isDone()) {
            mob.getNavigation().moveTo(destination.getX() + .5, destination.getY(), destination.getZ() + .5, 1.0);
            recalcTimer = 0;
        }
        Vec3 delta = mob.getDeltaMovement();
        if (delta.horizontalDistanceSqr() > 1e-4) {
            // Yaw taken from motion in Minecraft's convention: delta (0,0,1) gives 0°, and
            // (-1,0,0) gives atan2(1,0) = 90°.
            float targetYaw = (float) Math.toDegrees(Math.atan2(-delta.x, delta.z));
            mob.setYRot(lerpYaw(mob.getYRot(), targetYaw, 0.25f));
        }
    }

    private void tickFlying(LivingEntity le) {
        Vec3 pos    = le.position();
        Vec3 target = Vec3.atCenterOf(destination);
        Vec3 delta  = target.subtract(pos);
        double dist = delta.length();
        // Within half a block of the target centre, no velocity is set this tick.
        if (dist <= 0.5) return;
        // Linear slowdown inside ARRIVAL_DIST: at distance 1, brake is 0.5, so speed is 0.275.
        double brake = dist < ARRIVAL_DIST ? dist / ARRIVAL_DIST : 1.0;
        Vec3 idealDir = delta.normalize();
        Vec3 moveDir  = getFlightDirection(le, pos, idealDir);
        le.setDeltaMovement(moveDir.scale(FLY_SPEED * brake));
        // Flags the entity so the server sends the new velocity to clients.
        le.hurtMarked = true;
        BeyonderUtil.forceLookAtPosition(le, le.getEyePosition().add(moveDir), false);

    }

    /**
     * Tries the ideal direction over 4 blocks. Otherwise it tries, in order: tilts toward then
     * away from the goal's height, straight up and down with the same heading, flat left and
     * right, then rising left and right, each checked over 2.5 blocks. If none is clear it climbs
     * straight up.
     */
    private Vec3 getFlightDirection(LivingEntity le, Vec3 eyePos, Vec3 idealDir) {
        Level level = le.level();
        if (isFlightPathClear(level, eyePos, idealDir, 4.0)) return idealDir;
        boolean goalAbove = destination.getY() > le.getY();
        Vec3[] candidates = {
                new Vec3(idealDir.x, goalAbove ? 0.7 : -0.7, idealDir.z).normalize(),
                new Vec3(idealDir.x, goalAbove ? -0.4 : 0.4, idealDir.z).normalize(),
                new Vec3(idealDir.x, 1.0, idealDir.z).normalize(),
                new Vec3(idealDir.x, -1.0, idealDir.z).normalize(),
                new Vec3(-idealDir.z, 0, idealDir.x).normalize(),
                new Vec3( idealDir.z, 0,-idealDir.x).normalize(),
                new Vec3(-idealDir.z, 0.5, idealDir.x).normalize(),
                new Vec3( idealDir.z, 0.5,-idealDir.x).normalize(),
        };
        for (Vec3 c : candidates)
            if (isFlightPathClear(level, eyePos, c, 2.5)) return c;
        return new Vec3(0, 1, 0);
    }

    private boolean isFlightPathClear(Level level, Vec3 from, Vec3 dir, double distance) {
        // Probes every 0.4 blocks: distance 4 gives 10 probes, and 2.5 gives ceil(6.25) = 7.
        int steps = (int) Math.ceil(distance / 0.4);
        for (int i = 1; i <= steps; i++) {
            Vec3 probe = from.add(dir.scale(i * 0.4));
            // Each probe checks a two-block-tall column, half a block below and above the sampled
            // point.
            BlockPos foot = BlockPos.containing(probe.x, probe.y - 0.5, probe.z);
            BlockPos head = BlockPos.containing(probe.x, probe.y + 0.5, probe.z);
            if (!isPassable(level, foot) || !isPassable(level, head)) return false;
        }
        return true;
    }

    private void tickGround(LivingEntity le) {
        Level level = le.level();
        if (jumpCooldown > 0) jumpCooldown--;
        recalcTimer++;
        Vec3 pos = le.position();
        // An empty path or an expired timer forces a repath. Stuck detection below can force one
        // too.
        boolean needsRepath = waypoints.isEmpty() || recalcTimer >= RECALC_INTERVAL;

        if (lastPos != null) {
            if (pos.distanceTo(lastPos) < STUCK_MIN_DELTA) {
                if (++stuckTimer >= STUCK_THRESHOLD) {
                    BlockPos stuckBlock = le.blockPosition();
                    // Being stuck again within Manhattan 3 of the last stuck block is a strike.
                    // For example, stuck at A with no previous position sets strikes to 1. Stuck
                    // again beside A makes strikes 2, which blacklists the 3x3x3 region around it
                    // and resets strikes to 0.
                    if (lastStuckPos != null && stuckBlock.distManhattan(lastStuckPos) < 3) {
                        if (++blacklistStrikes >= STRIKES_TO_BLACKLIST) {
                            blacklistRegion(stuckBlock);
                            blacklistStrikes = 0;
                        }
                    } else {
                        blacklistStrikes = 1;
                    }
                    lastStuckPos = stuckBlock;
                    needsRepath = true;
                    stuckTimer = 0;
                }
            } else {
                stuckTimer = 0;
            }
        }
        lastPos = pos;
        if (needsRepath) { buildPath(le, level); recalcTimer = 0; }
        // No path was found, so nothing moves this tick.
        if (waypoints.isEmpty()) return;
        if (++debugTimer >= DEBUG_PARTICLE_INTERVAL) {
            debugTimer = 0;
            spawnPathParticles(le, level);
        }

        advanceWaypointIndex(le);

        int steerIdx = waypointIdx;
        // Scans from the farthest lookahead waypoint back toward the current one. The first
        // waypoint visible from 0.6 above the feet becomes the steering target, which cuts
        // corners.
        for (int i = Math.min(waypointIdx + LOOKAHEAD, waypoints.size() - 1); i > waypointIdx; i--) {
            if (hasLineOfSight(level, le.position().add(0, 0.6, 0), waypoints.get(i))) {
                steerIdx = i;
                break;
            }
        }
        steerToward(le, waypoints.get(steerIdx), level);
    }

    /**
     * Only on a server level. It looks at up to 20 waypoints from the current index, picking a
     * dust colour by whether each waypoint's floor is solid.
     */
    private void spawnPathParticles(LivingEntity le, Level level) {
        if (!(level instanceof ServerLevel sl)) return;

        DustParticleOptions redDust   = new DustParticleOptions(new Vector3f(1f, 0f, 0f), 1.0f);
        DustParticleOptions greenDust = new DustParticleOptions(new Vector3f(0f, 1f, 0f), 1.2f);
        DustParticleOptions orange  = new DustParticleOptions(new Vector3f(1f, 0.85f, 0f), 1.5f);

        int end = Math.min(waypoints.size(), waypointIdx + 20);
        for (int i = waypointIdx; i < end; i++) {
            BlockPos wp   = waypoints.get(i);
            BlockPos floor = wp.below();
            boolean floorSolid = isSolid(sl, floor);
            DustParticleOptions options = floorSolid ? redDust : greenDust;
        }

        if (destination != null) {

        }
    }

    /**
     * Replaces the path and restarts at index 0. An empty result leaves tickGround idle until the
     * next repath.
     */
    private void buildPath(LivingEntity le, Level level) {
        BlockPos start      = le.blockPosition();
        BlockPos walkableGoal = findWalkableGoal(destination, level);
        waypoints.clear();
        List<BlockPos> path = astar(start, walkableGoal, level);
        waypoints.addAll(path);
        waypointIdx = 0;
    }

    private BlockPos findWalkableGoal(BlockPos dest, Level level) {
        if (isStandable(level, dest)) return dest;
        BlockPos best = null;
        double bestScore = Double.MAX_VALUE;
        for (int r = 1; r <= 6; r++) {
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++)
                    for (int dy = -r; dy <= r; dy++) {
                        if (Math.abs(dx) < r && Math.abs(dz) < r && Math.abs(dy) < r) continue;
                        BlockPos c = dest.offset(dx, dy, dz);
                        if (!isStandable(level, c)) continue;
                        double horizDist = Math.sqrt(dx * dx + dz * dz);
                        int yAbove = Math.max(0, c.getY() - dest.getY());
                        double score = horizDist + yAbove * 3.0;
                        if (score < bestScore) { bestScore = score; best = c; }
                    }
            if (best != null) return best;
        }
        return dest;
    }

    /**
     * Solid floor plus two passable blocks for body and head.
     */
    private boolean isStandable(Level level, BlockPos pos) {
        return isSolid(level, pos.below()) && isPassable(level, pos) && isPassable(level, pos.above());
    }

    private List<BlockPos> astar(BlockPos start, BlockPos goal, Level level) {
        // Open-set entry: position and its estimated total cost
        record Node(BlockPos pos, double f) {}

        Map<Long, Double>   gScore   = new HashMap<>();
        Map<Long, BlockPos> cameFrom = new HashMap<>();
        PriorityQueue<Node> open     = new PriorityQueue<>(Comparator.comparingDouble(Node::f));
        long startKey = longHash(start);
        gScore.put(startKey, 0.0);
        open.add(new Node(start, heuristic(start, goal)));
        BlockPos closest = start;
        double   closestDist = heuristic(start, goal);
        int      explored = 0;

        // Stops when the queue empties or after 16384 expansions, then falls back to the closest
        // node.
        while (!open.isEmpty() && explored < MAX_PATH_NODES) {
            Node current = open.poll();
            BlockPos cp  = current.pos;
            long     ck  = longHash(cp);

            // The goal test uses ARRIVAL_DIST, so the path ends near the goal, not necessarily on
            // it.
            if (cp.distManhattan(goal) <= ARRIVAL_DIST) return reconstructPath(cameFrom, cp);

            double d = heuristic(cp, goal);
            if (d < closestDist) { closestDist = d; closest = cp; }
            explored++;

            // Outdated queue entries are not skipped. They are expanded again using the best
            // g-score stored for their position.
            double cg = gScore.getOrDefault(ck, Double.MAX_VALUE);
            for (Neighbour nb : neighbours(cp, level)) {
                long nbKey = longHash(nb.pos);
                if (blacklist.contains(nbKey)) continue;
                double tentative = cg + nb.cost;
                if (tentative < gScore.getOrDefault(nbKey, Double.MAX_VALUE)) {
                    gScore.put(nbKey, tentative);
                    cameFrom.put(nbKey, cp);
                    open.add(new Node(nb.pos, tentative + heuristic(nb.pos, goal)));
                }
            }
        }

        // Returns an empty list when no node got closer than the start, so the entity does not
        // move.
        if (closest.equals(start)) return Collections.emptyList();
        return reconstructPath(cameFrom, closest);
    }


    private record Neighbour(BlockPos pos, double cost) {}

    /**
     * Yields nothing unless pos itself is standable. Otherwise, for each of the 8 horizontal
     * directions, it may add a flat step, a one-block climb and a one-block drop.
     */
    private List<Neighbour> neighbours(BlockPos pos, Level level) {
        List<Neighbour> result = new ArrayList<>(16);
        if (!isSolid(level, pos.below())) return result;
        if (!isPassable(level, pos) || !isPassable(level, pos.above())) return result;

        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                boolean diagonal = dx != 0 && dz != 0;
                double  hCost    = diagonal ? COST_DIAGONAL : COST_WALK;
                BlockPos flat = pos.offset(dx, 0, dz);
                if (isSolid(level, flat.below()) && isPassable(level, flat) && isPassable(level, flat.above()))
                    result.add(new Neighbour(flat, hCost));
                BlockPos climbDest = flat.above();
                // A climb needs a solid block at the step, two passable blocks above it, and
                // headroom two above the current block for the jump. Diagonal climbs also need
                // both orthogonal blocks at head height to be passable.
                if (isSolid(level, flat) && isPassable(level, climbDest) && isPassable(level, climbDest.above())
                        && isPassable(level, pos.above(2))) {
                    boolean diagonalBlocked = false;
                    if (diagonal)
                        diagonalBlocked = !isPassable(level, pos.offset(dx, 1, 0)) || !isPassable(level, pos.offset(0, 1, dz));
                    // A diagonal climb costs 6.552 + 8.633 - 4.633 = 10.552.
                    if (!diagonalBlocked) result.add(new Neighbour(climbDest, hCost + COST_JUMP_UP - COST_WALK));
                }
                BlockPos drop = flat.below();
                if (isPassable(level, flat) && isPassable(level, flat.above())
                        && isPassable(level, drop) && isSolid(level, drop.below())) {
                    // A straight drop costs 3.7064, and a diagonal drop costs 6.552 + 3.706 -
                    // 4.633 ≈ 5.625.
                    result.add(new Neighbour(drop, hCost + COST_DROP - COST_WALK));
                }
            }
        }
        return result;
    }

    /**
     * Octile horizontal distance in walk costs plus a vertical term. For an offset of (3,0,1): (2
     * + 1.414) × 4.633 ≈ 15.82. A node above the goal adds COST_DROP per level, and a node below
     * it adds about 4 per level.
     */
    private static double heuristic(BlockPos a, BlockPos b) {
        int dx = a.getX() - b.getX();
        int dy = a.getY() - b.getY();
        int dz = a.getZ() - b.getZ();
        double ax = Math.abs(dx), az = Math.abs(dz);
        double horizontal = (Math.abs(ax - az) + Math.min(ax, az) * Mth.SQRT_OF_TWO) * COST_WALK;
        double vertical   = dy > 0 ? dy * COST_DROP : -dy * 3.999999999999999;
        return horizontal + vertical;
    }

    /**
     * Advances while the entity's block is level with the current waypoint or one above it, and is
     * within 0.6 of the waypoint's column centre. It never moves past the last waypoint.
     */
    private void advanceWaypointIndex(LivingEntity le) {
        while (waypointIdx < waypoints.size() - 1) {
            BlockPos wp     = waypoints.get(waypointIdx);
            BlockPos entPos = le.blockPosition();
            int      yDiff  = entPos.getY() - wp.getY();
            if (yDiff < 0 || yDiff > 1) break;
            double cx = wp.getX() + .5 - le.getX();
            double cz = wp.getZ() + .5 - le.getZ();
            if (Math.sqrt(cx * cx + cz * cz) < WAYPOINT_REACH_H) waypointIdx++; else break;
        }
    }

    private void steerToward(LivingEntity le, BlockPos target, Level level) {
        Vec3 center = Vec3.atBottomCenterOf(target);
        double dx   = center.x - le.getX();
        double dz   = center.z - le.getZ();
        double horiz = Math.sqrt(dx * dx + dz * dz);
        if (horiz < 0.02) return;

        boolean onGround   = isOnGround(le);
        // Sprints only on the ground, and only when the two-block column 0.6 ahead is clear.
        boolean canSprint  = onGround && !solidAhead(le, dx / horiz, dz / horiz, level);
        double  speed = canSprint ? SPRINT_SPEED : WALK_SPEED;

        // Slows within half a block: at horiz 0.25, speed is halved.
        if (horiz < 0.5) speed *= horiz / 0.5;

        double nx = (dx / horiz) * speed;
        double nz = (dz / horiz) * speed;

        // Compares the next waypoint's height with the entity's block, not the steering target's.
        boolean nextIsHigher = waypointIdx + 1 < waypoints.size()
                && waypoints.get(waypointIdx + 1).getY() > le.blockPosition().getY();
        boolean wantJump = le.horizontalCollision || nextIsHigher;
        boolean doJump   = wantJump && onGround && jumpCooldown == 0;

        Vec3 vel = le.getDeltaMovement();
        if (le instanceof ServerPlayer sp) {
            // Moves velocity halfway toward the target each tick: from 0 toward 0.2795 gives
            // 0.13975.
            double newVx = vel.x + 0.5 * (nx - vel.x);
            double newVz = vel.z + 0.5 * (nz - vel.z);
            double newVy = doJump ? JUMP_VELOCITY : vel.y;
            le.setDeltaMovement(newVx, newVy, newVz);
            le.hurtMarked = true;
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            le.move(MoverType.SELF, le.getDeltaMovement());
            if (doJump) jumpCooldown = JUMP_COOLDOWN_TICKS;
            BeyonderUtil.forceLookAtPos(le, new BlockPos((int) dx, 0, (int)dz));
            faceDirection(le, new Vec3(dx, 0, dz));
        } else {
            // Non-players use the smoothed yaw if it has been seeded, otherwise the raw heading.
            // Only faceDirection updates smoothYaw.
            le.setYRot(Float.isNaN(smoothYaw) ? (float)Math.toDegrees(Math.atan2(-dx, dz)) : smoothYaw);
            if (doJump) {
                ((LivingEntityInvoker) le).invokeJumpFromGround();
                Vec3 afterJump = le.getDeltaMovement();
                le.setDeltaMovement(afterJump.x, JUMP_VELOCITY, afterJump.z);
            }
            // Accelerates along the facing direction, with the forward impulse shrinking to 0 as
            // the target comes within half a block.
            float forwardImpulse = (float) Math.min(1.0, horiz / 0.5);
            le.moveRelative(canSprint ? 0.13f : 0.10f, new Vec3(0, 0, forwardImpulse));
            le.move(MoverType.SELF, le.getDeltaMovement());
        }
    }

    /**
     * Turns 35% of the shortest angle toward the heading and sets the head to the same yaw.
     */
    private void faceDirection(LivingEntity le, Vec3 dir) {
        if (dir.horizontalDistanceSqr() < 1e-4) return;
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dir.x, dir.z));
        if (Float.isNaN(smoothYaw)) smoothYaw = le.getYRot();
        smoothYaw = lerpYaw(smoothYaw, targetYaw, 0.35f);
        le.setYRot(smoothYaw);
        le.yHeadRot = smoothYaw;
    }

    private boolean solidAhead(LivingEntity le, double ndx, double ndz, Level level) {
        double ex = le.getX() + ndx * 0.6;
        double ez = le.getZ() + ndz * 0.6;
        return !isPassable(level, BlockPos.containing(ex, le.getY() + 0.1, ez))
                || !isPassable(level, BlockPos.containing(ex, le.getY() + 0.9, ez));
    }

    private boolean isOnGround(LivingEntity le) {
        // Players count as grounded when the block below them has collision. Other entities use
        // their own ground flag.
        if (le instanceof ServerPlayer) return !isPassable(le.level(), le.blockPosition().below());
        return le.onGround();
    }

    /**
     * Any block with an empty collision shape, such as air, counts as passable.
     */
    private boolean isPassable(Level level, BlockPos pos) {
        return level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    /**
     * Blocks that collide but do not render as full opaque cubes count as neither passable nor
     * solid.
     */
    private boolean isSolid(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return !state.isAir() && state.isSolidRender(level, pos);
    }

    private boolean hasLineOfSight(Level level, Vec3 from, BlockPos toPos) {
        Vec3 to  = Vec3.atCenterOf(toPos);
        Vec3 dir = to.subtract(from);
        double len = dir.length();
        if (len < 0.001) return true;
        // Samples 4 points per block. When len*4 is below 1, steps is 0, the loop does not run,
        // and the result is true.
        int    steps = (int)(len * 4.0);
        Vec3   step  = dir.scale(1.0 / steps);
        Vec3   cur   = from;
        for (int i = 0; i < steps; i++) {
            cur = cur.add(step);
            if (!isPassable(level, BlockPos.containing(cur))) return false;
        }
        return true;
    }

    /**
     * Walks cameFrom back from the end until it reaches the start, which has no entry. The start
     * ends up first in the list.
     */
    private List<BlockPos> reconstructPath(Map<Long, BlockPos> cameFrom, BlockPos current) {
        LinkedList<BlockPos> path = new LinkedList<>();
        while (cameFrom.containsKey(longHash(current))) { path.addFirst(current); current = cameFrom.get(longHash(current)); }
        path.addFirst(current);
        return path;
    }

    private List<BlockPos> straightLine(BlockPos start, BlockPos end) {
        return Collections.emptyList();
    }

    /**
     * Adds all 27 block keys of the 3x3x3 cube centred on the stuck block.
     */
    private void blacklistRegion(BlockPos center) {
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                for (int dy = -1; dy <= 1; dy++)
                    blacklist.add(longHash(center.offset(dx, dy, dz)));
    }

    /**
     * Mixes x, y and z into one long key for gScore, cameFrom and the blacklist.
     */
    private static long longHash(BlockPos pos) {
        long hash = 3241;
        hash = 3457689L * hash + pos.getX();
        hash = 8734625L * hash + pos.getY();
        hash = 2873465L * hash + pos.getZ();
        return hash;
    }

    /**
     * Empties the path and sets the timer to force a repath. lastPos, lastStuckPos and
     * blacklistStrikes are kept.
     */
    private void resetPath() {
        waypoints.clear();
        waypointIdx     = 0;
        recalcTimer     = RECALC_INTERVAL;
        stuckTimer      = 0;
        jumpCooldown    = 0;
        smoothYaw       = Float.NaN;
        blacklist.clear();
        ticksElapsed = 0;
    }

    private static float lerpYaw(float current, float target, float alpha) {
        // Wraps the difference into -180 to 180. For current 350 and target 10: -340 + 540 = 200,
        // then 200 - 180 = 20, so it turns +20 × alpha.
        float diff = ((target - current) % 360.0f + 540.0f) % 360.0f - 180.0f;
        return current + diff * alpha;
    }
}
