/*
 * Drives an idle flying mob through a cycle of phases held in the phase field. When the mob has no
 * target and, as a DragonEntity, is not resting, canUse picks a cruising point high above the
 * surface 9 times in 10, or else a nearby ground spot. tick then dispatches on phase: FLYING heads
 * to the high point, DIVING heads to a low point near the surface at 1.3x speed and then clears
 * the flying flag, and WAITING walks to the ground spot, if any, and counts down. Once phase is
 * back to NONE, canContinueToUse fails and stop resets everything and rolls a fresh cooldown.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.DragonEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;

public class DragonRandomFlyGoal extends Goal {

    private final LOTMob mob;
    private final double flySpeed;
    private final int horizontalRange;

    /**
     * Point steered to during FLYING and DIVING; stop clears it to null.
     */
    private Vec3 targetPosition;
    /**
     * Countdown used in WAITING only after groundTarget has been cleared; reaching zero ends the
     * cycle.
     */
    private int waitTicks;
    /**
     * Set by stop and decremented once per canUse call, so the idle gap is measured in canUse
     * calls.
     */
    private int cooldownTicks;

    /**
     * stop uses MIN + nextInt(MAX - MIN), giving a cooldown of 100 to 299.
     */
    private static final int MIN_COOLDOWN = 100;
    private static final int MAX_COOLDOWN = 300;
    /**
     * Added to the surface height for the cruising point; the sum is then kept 10 blocks inside
     * the build limits.
     */
    private static final int TARGET_HEIGHT_ABOVE_SURFACE = 100;
    private static final int WAIT_DURATION = 60;

    /**
     * NONE means idle; every other phase keeps canUse and canContinueToUse true unless a target
     * appears or the dragon rests.
     */
    private enum FlightPhase {NONE, FLYING, DIVING, WAITING}

    private FlightPhase phase = FlightPhase.NONE;
    /**
     * Walking destination for WAITING; cleared on arrival so that the waitTicks countdown can
     * start.
     */
    private BlockPos groundTarget;

    public DragonRandomFlyGoal(LOTMob mob) {
        this(mob, 0.15, 300);
    }

    public DragonRandomFlyGoal(LOTMob mob, double flySpeed, int horizontalRange) {
        this.mob = mob;
        this.flySpeed = flySpeed;
        this.horizontalRange = horizontalRange;
        // MOVE flag makes this goal exclusive with other movement goals of the mob.
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getTarget() != null) return false;
        if (mob instanceof DragonEntity dragon) {
            if (dragon.getIsResting()) return false;
        }
        // An interrupted cycle resumes here without consuming the cooldown.
        if (this.phase != FlightPhase.NONE) return true;

        if (cooldownTicks > 0) {
            cooldownTicks--;
            return false;
        }
        // nextInt(10) < 9 gives the flight branch a 90% chance. The ground branch jumps straight
        // to WAITING with waitTicks at 0, so the countdown only matters after the walk sets it to
        // 60.
        if (mob.getRandom().nextInt(10) < 9) {
            Vec3 flyTarget = findHighFlyTarget();
            if (flyTarget != null) {
                this.targetPosition = flyTarget;
                this.phase = FlightPhase.FLYING;
                return true;
            }
        } else {
            this.groundTarget = findRandomGroundTarget();
            if (this.groundTarget != null) {
                this.phase = FlightPhase.WAITING;
                return true;
            }
        }
        return false;
    }

    @Override
    public void stop() {
        this.phase = FlightPhase.NONE;
        this.targetPosition = null;
        this.groundTarget = null;
        this.waitTicks = 0;
        // The cooldown is rolled on every stop, including one caused by a new target, so the next
        // flight always waits 100 to 299 canUse calls.
        this.cooldownTicks = MIN_COOLDOWN + mob.getRandom().nextInt(MAX_COOLDOWN - MIN_COOLDOWN);
    }

    @Override
    public boolean canContinueToUse() {
        if (mob.getTarget() != null) return false;
        if (mob instanceof DragonEntity dragon) {
            if (dragon.getIsResting()) return false;
        }
        return this.phase != FlightPhase.NONE;
    }

    @Override
    public void tick() {
        switch (this.phase) {
            case FLYING -> tickFlying();
            case DIVING -> tickDiving();
            case WAITING -> tickWaiting();
        }
    }

    private void tickFlying() {
        if (this.targetPosition == null) {
            this.phase = FlightPhase.NONE;
            return;
        }
        moveToward(this.targetPosition, this.flySpeed);
        // Arrival radius is 5 blocks, checked as a squared distance of 25.
        if (hasReached(this.targetPosition, 5.0)) {
            Vec3 diveTarget = findDiveTarget();
            if (diveTarget != null) {
                this.targetPosition = diveTarget;
                this.phase = FlightPhase.DIVING;
            } else {
                this.phase = FlightPhase.NONE;
            }
        }
    }

    private void tickDiving() {
        if (this.targetPosition == null) {
            this.phase = FlightPhase.NONE;
            return;
        }
        // Diving uses 1.3x speed and a looser 8-block radius (squared 64) before landing.
        moveToward(this.targetPosition, this.flySpeed * 1.3);
        if (hasReached(this.targetPosition, 8.0)) {
            mob.setIsFlying(false);
            this.waitTicks = WAIT_DURATION;
            this.phase = FlightPhase.WAITING;
        }
    }

    private void tickWaiting() {
        // Walking is horizontal only: the current vertical velocity is kept, and arrival counts
        // within 2 blocks in x/z. For example, dx=3 and dz=4 give dist 5 and a velocity of (0.21,
        // y, 0.28).
        if (this.groundTarget != null) {
            Vec3 targetVec = Vec3.atBottomCenterOf(groundTarget);

            double dx = targetVec.x - mob.getX();
            double dz = targetVec.z - mob.getZ();

            double dist = Math.sqrt(dx * dx + dz * dz);
            if (dist < 2.0) {
                this.groundTarget = null;
                this.waitTicks = WAIT_DURATION;
            } else {
                double speed = 0.35;
                if (!BeyonderUtil.isStunned(this.mob)) {
                    mob.setDeltaMovement(
                            new Vec3(
                                    (dx / dist) * speed,
                                    mob.getDeltaMovement().y,
                                    (dz / dist) * speed
                            )
                    );
                }
                // Flags the entity so the server sends its changed velocity to clients; this is
                // set even while stunned.
                mob.hurtMarked = true;

                // atan2(dz, dx) in degrees minus 90 converts to Minecraft yaw, where 0 faces +Z;
                // moving toward +Z gives 90 - 90 = 0. Turning is limited to 10 degrees per tick.
                float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
                this.mob.setYRot(wrapDegrees(this.mob.getYRot(), yaw, 10F));
                this.mob.yBodyRot = this.mob.getYRot();
                this.mob.yHeadRot = this.mob.getYRot();
            }
            return;
        }

        if (this.waitTicks > 0) {
            this.waitTicks--;
        } else {
            this.phase = FlightPhase.NONE;
        }
    }

    /**
     * Picks a random bearing and a distance of 100 to horizontalRange (100 to 300 with the
     * defaults). The height is the surface there plus 100, clamped 10 blocks inside the build
     * limits.
     */
    private Vec3 findHighFlyTarget() {
        Level level = mob.level();
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = mob.getRandom().nextDouble() * Math.PI * 2;
            double dist = 100.0 + mob.getRandom().nextDouble() * (this.horizontalRange-100);

            double targetX = mob.getX() + Math.cos(angle) * dist;
            double targetZ = mob.getZ() + Math.sin(angle) * dist;

            int surfaceY = findSurfaceY(level, targetX, targetZ);
            double targetY = Mth.clamp(
                    surfaceY + TARGET_HEIGHT_ABOVE_SURFACE,
                    level.getMinBuildHeight() + 10,
                    level.getMaxBuildHeight() - 10
            );

            return new Vec3(targetX, targetY, targetZ);
        }
        return null;
    }

    /**
     * Picks a point 50 to 150 blocks away in a random direction, at the surface height plus 5,
     * clamped 5 blocks inside the build limits.
     */
    private Vec3 findDiveTarget() {
        Level level = mob.level();

        double angle = mob.getRandom().nextDouble() * Math.PI * 2;
        double horizontalDist = 50.0 + mob.getRandom().nextDouble() * 100.0;

        double targetX = mob.getX() + Math.cos(angle) * horizontalDist;
        double targetZ = mob.getZ() + Math.sin(angle) * horizontalDist;

        int surfaceY = findSurfaceY(level, targetX, targetZ);
        double targetY = Mth.clamp(
                surfaceY + 5,
                level.getMinBuildHeight() + 5,
                level.getMaxBuildHeight() - 5
        );

        return new Vec3(targetX, targetY, targetZ);
    }

    private int findSurfaceY(Level level, double x, double z) {
        // The helper's result is truncated to an int and then lowered by one block.
        return (int) BeyonderUtil.findSurfaceY(mob, x, z, level.dimension()) - 1;
    }

    /**
     * Tries up to 10 random spots within ±60 blocks, starting at the mob's own height. It sinks
     * through air to the first non-air block, then rises through non-air to the first air block. A
     * spot is accepted only with a non-air floor and two air blocks of headroom; if all 10 tries
     * fail, the result is null.
     */
    private BlockPos findRandomGroundTarget() {
        Level level = mob.level();
        for (int attempt = 0; attempt < 10; attempt++) {
            double offsetX = (mob.getRandom().nextDouble() - 0.5) * 2 * 60.0;
            double offsetZ = (mob.getRandom().nextDouble() - 0.5) * 2 * 60.0;

            BlockPos target = new BlockPos(
                    (int) (mob.getX() + offsetX),
                    (int) mob.getY(),
                    (int) (mob.getZ() + offsetZ)
            );

            while (target.getY() > level.getMinBuildHeight() && level.isEmptyBlock(target)) {
                target = target.below();
            }

            while (target.getY() < level.getMaxBuildHeight() && !level.isEmptyBlock(target)) {
                target = target.above();
            }

            if (!level.isEmptyBlock(target.below())
                    && level.isEmptyBlock(target)
                    && level.isEmptyBlock(target.above())) {
                return target;
            }
        }

        return null;
    }

    /**
     * Builds a velocity of length speed pointing at the target, then blends it 70% old and 30% new
     * so heading changes gradually. Starting from rest with speed 0.15, the first tick gives
     * 0.045. Within 0.5 blocks of the target nothing changes, and rotation still updates while
     * stunned.
     */
    private void moveToward(Vec3 target, double speed) {
        double dx = target.x - mob.getX();
        double dy = target.y - mob.getY();
        double dz = target.z - mob.getZ();

        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist <= 0.5) return;

        dx = (dx / dist) * speed;
        dy = (dy / dist) * speed;
        dz = (dz / dist) * speed;

        if (!BeyonderUtil.isStunned(this.mob)) {
            Vec3 currentMovement = mob.getDeltaMovement();
            Vec3 newMovement = new Vec3(dx, dy, dz);
            Vec3 smoothMovement = currentMovement.scale(0.7).add(newMovement.scale(0.3));

            mob.setDeltaMovement(smoothMovement);
            mob.hurtMarked = true;
        }

        float yaw = (float)(Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
        float pitch = (float)(-(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180F / Math.PI)));

        mob.setYRot(wrapDegrees(mob.getYRot(), yaw, 10F));
        mob.yBodyRot = mob.getYRot();
        mob.yHeadRot = mob.getYRot();
    }

    private boolean hasReached(Vec3 target, double threshold) {
        // Compares squared distances so no square root is needed.
        return mob.distanceToSqr(target) < threshold * threshold;
    }

    /**
     * Takes the shortest signed angle difference, clamps it to ±maxChange, and applies it. For
     * example, current 170 and target -170 give -340, which wraps to 20, is clamped to 10, and
     * yields 180.
     */
    private float wrapDegrees(float current, float target, float maxChange) {
        float delta = Mth.wrapDegrees(target - current);
        delta = Mth.clamp(delta, -maxChange, maxChange);
        return current + delta;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }
}
