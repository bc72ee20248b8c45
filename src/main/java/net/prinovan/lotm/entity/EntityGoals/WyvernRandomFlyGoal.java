package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.BoneWyvernMob;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * AI goal for idle aerial exploration using flight phases.
 *
 * Most of the time the wyvern flies to a high position (+20 to +40 Y from
 * the surface) within its horizontal range, then dives to a point 3 blocks
 * above the ground and waits for 30 ticks. Otherwise it walks to a random
 * nearby ground position and waits there.
 *
 * Phases: FLYING -> DIVING -> WAITING, or WAITING alone for the ground walk.
 *
 * Cannot activate while the wyvern has a target or is resting.
 */
public class WyvernRandomFlyGoal extends Goal {
    /**
     * Shared across every phase; FLYING and DIVING aim at it, and a null value drops the goal back
     * to NONE on the next tick.
     */
    private final BoneWyvernMob wyvern;
    private final double flySpeed;
    private final int horizontalRange;
    private Vec3 targetPosition;
    private int waitTicks;
    /**
     * Counted down only inside canUse, so the idle gap between cycles is measured in canUse polls
     * rather than ticks.
     */
    private int cooldownTicks;

    private static final int MIN_COOLDOWN = 60;
    private static final int MAX_COOLDOWN = 180;
    private static final int TARGET_HEIGHT_MIN = 20;
    private static final int TARGET_HEIGHT_MAX = 40;
    private static final int DIVE_HEIGHT_ABOVE_GROUND = 3;
    private static final int WAIT_DURATION = 30;

    private enum FlightPhase { NONE, FLYING, DIVING, WAITING }
    /**
     * NONE means no cycle is running; canContinueToUse ends the goal as soon as a phase handler
     * sets it back to NONE.
     */
    private FlightPhase phase = FlightPhase.NONE;
    /**
     * Only set for the ground walk; while it is non-null, WAITING walks toward it instead of
     * counting down.
     */
    private BlockPos groundTarget;

    public WyvernRandomFlyGoal(BoneWyvernMob wyvern) {
        this(wyvern, 0.55, 150);
    }

    public WyvernRandomFlyGoal(BoneWyvernMob wyvern, double flySpeed, int horizontalRange) {
        this.wyvern = wyvern;
        this.flySpeed = flySpeed;
        this.horizontalRange = horizontalRange;
        // Claims only MOVE, so goals that use look or jump flags can still run at the same time.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (wyvern.getTarget() != null) return false;
        if (wyvern.getIsResting()) return false;
        // Continue phase if mid-flight
        if (phase != FlightPhase.NONE) return true;
        if (cooldownTicks > 0) {
            cooldownTicks--;
            return false;
        }
        // nextInt(10) < 9 gives a 9 in 10 chance of the flight cycle and 1 in 10 of the ground
        // walk. If the chosen search fails, nothing is started this call.
        if (wyvern.getRandom().nextInt(10) < 9) {
            Vec3 flyTarget = findHighFlyTarget();
            if (flyTarget != null) {
                targetPosition = flyTarget;
                phase = FlightPhase.FLYING;
                return true;
            }
        } else {
            groundTarget = findRandomGroundTarget();
            if (groundTarget != null) {
                // The ground walk uses WAITING directly. tickWaiting walks first while
                // groundTarget is set, then runs the normal 30 tick pause.
                phase = FlightPhase.WAITING;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        // A target or rest request aborts mid-phase. stop() then clears the phase, so an
        // interrupted cycle is not resumed.
        if (wyvern.getTarget() != null) return false;
        if (wyvern.getIsResting()) return false;
        return phase != FlightPhase.NONE;
    }

    @Override
    public void stop() {
        phase = FlightPhase.NONE;
        targetPosition = null;
        groundTarget = null;
        waitTicks = 0;
        // Range is 60 + nextInt(120), so 60 to 179 inclusive. nextInt excludes its bound, so
        // MAX_COOLDOWN itself never occurs.
        cooldownTicks = MIN_COOLDOWN + wyvern.getRandom().nextInt(MAX_COOLDOWN - MIN_COOLDOWN);
    }

    @Override
    public void tick() {
        // NONE has no case; a tick in that state does nothing until canContinueToUse ends the
        // goal.
        switch (phase) {
            case FLYING -> tickFlying();
            case DIVING -> tickDiving();
            case WAITING -> tickWaiting();
        }
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        // Movement is steered by setting velocity directly, so skipping ticks would let momentum
        // carry the wyvern off course.
        return true;
    }

    private void tickFlying() {
        if (targetPosition == null) { phase = FlightPhase.NONE; return; }
        moveToward(targetPosition, flySpeed);
        // The 5 block arrival radius is measured in 3D, using squared distance.
        if (hasReached(targetPosition, 5.0)) {
            // Arrived at high altitude -- now dive to ground
            targetPosition = findDiveTarget();
            phase = FlightPhase.DIVING;
        }
    }

    private void tickDiving() {
        if (targetPosition == null) { phase = FlightPhase.NONE; return; }
        // Dives run at 1.4x flySpeed; with the default 0.55 that is 0.77 blocks per tick before
        // smoothing.
        moveToward(targetPosition, flySpeed * 1.4);
        if (hasReached(targetPosition, 6.0)) {
            // Landed -- wait before next flight
            wyvern.setIsFlying(false);
            waitTicks = WAIT_DURATION;
            phase = FlightPhase.WAITING;
        }
    }

    private void tickWaiting() {
        if (groundTarget != null) {
            Vec3 targetVec = Vec3.atBottomCenterOf(groundTarget);
            double dx = targetVec.x - wyvern.getX();
            double dz = targetVec.z - wyvern.getZ();
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Arrival is checked horizontally only, so a height difference does not stop the walk
            // from finishing.
            // A horizontal collision means the straight walk is blocked, so the walk ends there.
            if (dist < 2.0 || wyvern.horizontalCollision) {
                groundTarget = null;
                // The walk branch returns early, so the countdown starts on the following tick.
                waitTicks = WAIT_DURATION; // Now pause for the normal wait behavior
                return; // handled on next tick by the regular wait logic
            }
            // Walk toward ground target
            double speed = 0.28;
            if (!BeyonderUtil.isStunned(wyvern)) {
                // The vertical velocity is kept so gravity and jumps still apply while walking.
                wyvern.setDeltaMovement(new Vec3(dx / dist * speed, wyvern.getDeltaMovement().y, dz / dist * speed));
            }
            // Set even when stunned, so velocity changes from other sources are still sent to
            // clients.
            wyvern.hurtMarked = true;
            // atan2(dz, dx) is measured from +X; subtracting 90 converts it to Minecraft yaw,
            // where 0 faces +Z.
            float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
            // Turning is limited to 10 degrees per tick, so a 180 degree reversal takes 18 ticks.
            wyvern.setYRot(wrapDegrees(wyvern.getYRot(), yaw, 10.0F));
            wyvern.yBodyRot = wyvern.getYRot();
            wyvern.yHeadRot = wyvern.getYRot();
            return;
        }
        if (waitTicks > 0) {
            waitTicks--;
        } else {
            phase = FlightPhase.NONE; // Restart flight cycle
        }
    }

    /** Finds a high aerial position between 40 blocks and the horizontal range away. */
    private Vec3 findHighFlyTarget() {
        Level level = wyvern.level();
        for (int attempt = 0; attempt <= 100; attempt++) {
            double angle = wyvern.getRandom().nextDouble() * Math.PI * 2;
            // Distance is uniform over [40, horizontalRange). With the default 150 that is 40 to
            // 150 blocks. A range below 40 would give a negative span and fall back toward the
            // wyvern.
            double dist = 40 + wyvern.getRandom().nextDouble() * (horizontalRange - 40);
            double targetX = wyvern.getX() + Math.cos(angle) * dist;
            double targetZ = wyvern.getZ() + Math.sin(angle) * dist;

            int surfaceY = findSurfaceY(level, targetX, targetZ);
            int heightAbove = TARGET_HEIGHT_MIN + wyvern.getRandom().nextInt(TARGET_HEIGHT_MAX - TARGET_HEIGHT_MIN + 1);
            // The clamp keeps the target 10 blocks inside the build limits, so over tall terrain
            // the target can end up less than 20 blocks above the surface.
            double targetY = Mth.clamp(surfaceY + heightAbove, level.getMinBuildHeight() + 10, level.getMaxBuildHeight() - 10);
            return new Vec3(targetX, targetY, targetZ);
        }
        return null;
    }

    /** Finds a dive position 3 blocks above the surface. */
    private Vec3 findDiveTarget() {
        Level level = wyvern.level();
        // Pick a random horizontal target between 20 and 80 blocks away
        double angle = wyvern.getRandom().nextDouble() * Math.PI * 2;
        // 20 + [0,60) gives a dive point 20 to 80 blocks from the current position.
        double horizontalDist = 20 + wyvern.getRandom().nextDouble() * 60;
        double targetX = wyvern.getX() + Math.cos(angle) * horizontalDist;
        double targetZ = wyvern.getZ() + Math.sin(angle) * horizontalDist;

        int surfaceY = findSurfaceY(level, targetX, targetZ);
        double targetY = Mth.clamp(surfaceY + DIVE_HEIGHT_ABOVE_GROUND,
                level.getMinBuildHeight() + 3, level.getMaxBuildHeight() - 3);
        return new Vec3(targetX, targetY, targetZ);
    }

    /** Picks a random ground position within 40 blocks for the idle wyvern to walk to. */
    private BlockPos findRandomGroundTarget() {
        Level level = wyvern.level();
        for (int attempt = 0; attempt < 10; attempt++) {
            // (r - 0.5) * 2 * 40 maps [0,1) to [-40,40) on each axis, a square rather than a
            // circle.
            double offsetX = (wyvern.getRandom().nextDouble() - 0.5) * 2 * 40;
            double offsetZ = (wyvern.getRandom().nextDouble() - 0.5) * 2 * 40;
            BlockPos target = new BlockPos(
                (int)(wyvern.getX() + offsetX), (int) wyvern.getY(), (int)(wyvern.getZ() + offsetZ));
            // Find solid ground: go down to find a floor
            while (target.getY() > level.getMinBuildHeight() && level.isEmptyBlock(target)) {
                target = target.below();
            }
            // Find empty space above
            while (target.getY() < level.getMaxBuildHeight() && !level.isEmptyBlock(target)) {
                target = target.above();
            }
            // Requires a solid block below and two empty blocks for headroom. Otherwise another of
            // the 10 attempts is tried, and null is returned if all fail.
            if (!level.isEmptyBlock(target.below()) && level.isEmptyBlock(target)
                    && level.isEmptyBlock(target.above())) {
                return target;
            }
        }
        return null;
    }

    private void moveToward(Vec3 target, double speed) {
        double dx = target.x - wyvern.getX();
        double dy = target.y - wyvern.getY();
        double dz = target.z - wyvern.getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Inside 0.5 blocks, the direction is not normalized, which avoids dividing by a near-zero
        // distance. No steering or turning happens there.
        if (dist > 0.5) {
            dx = dx / dist * speed;
            dy = dy / dist * speed;
            dz = dz / dist * speed;
            if (!BeyonderUtil.isStunned(wyvern)) {
                // Blends 70% of the current velocity with 30% of the desired one. From rest at
                // speed 0.55, velocity reaches about 0.165, then 0.28, and approaches 0.55 over
                // later ticks.
                Vec3 smoothed = wyvern.getDeltaMovement()
                    .scale(0.7)
                    .add(new Vec3(dx, dy, dz).scale(0.3));
                wyvern.setDeltaMovement(smoothed);
                wyvern.hurtMarked = true;
            }
            float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90.0F;
            wyvern.setYRot(wrapDegrees(wyvern.getYRot(), yaw, 10.0F));
            wyvern.yBodyRot = wyvern.getYRot();
            wyvern.yHeadRot = wyvern.getYRot();
        }
    }

    private boolean hasReached(Vec3 target, double threshold) {
        // Compares squared values, which avoids a square root; a threshold of 5 means a squared
        // distance under 25.
        return wyvern.distanceToSqr(target) < threshold * threshold;
    }

    private int findSurfaceY(Level level, double x, double z) {
        // Subtracting 1 makes the result one lower than BeyonderUtil's value; the +3 dive height
        // and the +20 to +40 climb are measured from this.
        return (int) BeyonderUtil.findSurfaceY(wyvern, x, z, level.dimension()) - 1;
    }

    private float wrapDegrees(float current, float target, float maxChange) {
        // Wrapping first makes the turn take the short way round; a raw delta of 350 becomes -10.
        float delta = Mth.wrapDegrees(target - current);
        delta = Mth.clamp(delta, -maxChange, maxChange);
        return current + delta;
    }
}
