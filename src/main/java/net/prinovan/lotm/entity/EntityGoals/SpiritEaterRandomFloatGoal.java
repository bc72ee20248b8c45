/*
 * Keeps the spirit eater drifting while it has no target and is not attacking. Each tick it steers
 * toward a random point, picking a new one on start, on coming within 2 blocks, or when the
 * interval runs out. Velocity is blended from the current motion and the desired direction, and
 * yaw turns toward the direction of travel at a limited rate. Target heights lean upward and are
 * capped at 70 blocks above the surface below the target.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.Spirits.SpiritEater;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritEaterRandomFloatGoal extends Goal {
    private final SpiritEater spiritEater;
    private Vec3 targetPosition;
    private final double floatSpeed;
    private final int minHeight;
    private final int maxHeight;
    private final int horizontalRange;
    /**
     * Incremented at the start of each tick and reset whenever a new point is chosen.
     */
    private int ticksSinceTargetChange;
    private static final int TARGET_CHANGE_INTERVAL = 300; // Change target every 15 seconds

    public SpiritEaterRandomFloatGoal(SpiritEater spiritEater) {
        this(spiritEater, 0.212, 5, 20, 20);
    }

    public SpiritEaterRandomFloatGoal(SpiritEater spiritEater, double floatSpeed, int minHeight, int maxHeight, int horizontalRange) {
        this.spiritEater = spiritEater;
        this.floatSpeed = floatSpeed;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.horizontalRange = horizontalRange;
        this.ticksSinceTargetChange = 0;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (spiritEater.getTarget() != null) {
            return false;
        }
        return !spiritEater.isAttacking();
    }

    @Override
    public boolean canContinueToUse() {
        if (spiritEater.getTarget() != null) {
            return false;
        }
        return !spiritEater.isAttacking();
    }

    @Override
    public void start() {
        this.targetPosition = findRandomFloatTarget();
        this.ticksSinceTargetChange = 0;
    }

    @Override
    public void stop() {
        this.targetPosition = null;
        this.ticksSinceTargetChange = 0;
    }

    @Override
    public void tick() {
        this.ticksSinceTargetChange++;

        // The counter is incremented before this check, so a point is replaced on the 300th tick
        // after it was chosen.
        if (this.targetPosition == null || hasReachedTarget() || ticksSinceTargetChange >= TARGET_CHANGE_INTERVAL) {
            this.targetPosition = findRandomFloatTarget();
            this.ticksSinceTargetChange = 0;
        }

        if (this.targetPosition == null) {
            return;
        }

        double dx = this.targetPosition.x - spiritEater.getX();
        double dy = this.targetPosition.y - spiritEater.getY();
        double dz = this.targetPosition.z - spiritEater.getZ();

        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        // Within 0.5 blocks the mob receives no steering, so its existing velocity carries it on.
        if (distance > 0.5) {
            dx = (dx / distance) * this.floatSpeed;
            dy = (dy / distance) * this.floatSpeed;
            dz = (dz / distance) * this.floatSpeed;

            Vec3 currentMovement = spiritEater.getDeltaMovement();
            Vec3 targetMovement = new Vec3(dx, dy, dz);
            // Keeps 0.8 of the old velocity and adds 0.3 of the desired one. From rest at the
            // default speed, the first tick gives 0.3 × 0.212 ≈ 0.064.
            Vec3 smoothedMovement = currentMovement.scale(0.8).add(targetMovement.scale(0.3));

            spiritEater.setDeltaMovement(smoothedMovement);
            spiritEater.hurtMarked = true;

            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            // Yaw is left alone for near-vertical moves, where the horizontal direction is too
            // small to define a heading; otherwise it turns at most 5 degrees per tick.
            if (horizontalDistance > 0.001) {
                float yaw = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
                spiritEater.setYRot(wrapDegrees(spiritEater.getYRot(), yaw, 5F));
                spiritEater.yBodyRot = spiritEater.getYRot();
                spiritEater.yHeadRot = spiritEater.getYRot();
            }
        }
    }

    private Vec3 findRandomFloatTarget() {
        Level level = spiritEater.level();

        double offsetX = (spiritEater.getRandom().nextDouble() - 0.5) * 2.0 * horizontalRange;
        double offsetZ = (spiritEater.getRandom().nextDouble() - 0.5) * 2.0 * horizontalRange;
        // (nextDouble - 0.3) × 25 spans -7.5 to +17.5, so most new points lie above the mob.
        double offsetY = ((spiritEater.getRandom().nextDouble() - 0.3) * 25);
        double targetX = spiritEater.getX() + offsetX;
        double targetY = spiritEater.getY() + offsetY;
        double targetZ = spiritEater.getZ() + offsetZ;


        // The floor is 10 blocks above the world bottom; the ceiling is 70 blocks above the
        // surface found at the target's x/z.
        targetY = Mth.clamp(targetY, level.getMinBuildHeight() + 10, (BeyonderUtil.findSurfaceY(spiritEater, targetX, targetZ, spiritEater.level().dimension())+ 70));

        return new Vec3(targetX, targetY, targetZ);
    }

    private boolean hasReachedTarget() {
        if (this.targetPosition == null) {
            return true;
        }

        // 4.0 is the square of the 2-block arrival radius.
        return spiritEater.distanceToSqr(this.targetPosition) < 4.0;
    }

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
