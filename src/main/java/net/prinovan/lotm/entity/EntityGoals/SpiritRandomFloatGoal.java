/*
 * Keeps a flying spirit wandering while it has no target. canUse and canContinueToUse depend on
 * the mob's flying flag instead of an attack state. Each tick steers toward a random point,
 * replaced on start, on arrival within 2 blocks, or after 300 ticks. Vertical offsets are biased
 * by the mob's height above the ground beneath it, so it tends to settle about 10 to 35 blocks up.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpiritRandomFloatGoal extends Goal {
    private final LOTMob spirit;
    private Vec3 targetPosition;
    private final double floatSpeed;
    private final int minHeight;
    private final int maxHeight;
    private final int horizontalRange;
    private int ticksSinceTargetChange;
    private static final int TARGET_CHANGE_INTERVAL = 300;

    public SpiritRandomFloatGoal(LOTMob spirit) {
        this(spirit, 0.212, 5, 20, 20);
    }

    public SpiritRandomFloatGoal(LOTMob spirit, double floatSpeed, int minHeight, int maxHeight, int horizontalRange) {
        this.spirit = spirit;
        this.floatSpeed = floatSpeed;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        this.horizontalRange = horizontalRange;
        this.ticksSinceTargetChange = 0;
        this.setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (spirit.getTarget() != null) {
            return false;
        }
        return spirit.getIsFlying();
    }

    @Override
    public boolean canContinueToUse() {
        if (spirit.getTarget() != null) {
            return false;
        }
        return spirit.getIsFlying();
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

        // A new point is picked when there is none, when it has been reached, or on the 300th tick
        // since the last pick.
        if (this.targetPosition == null || hasReachedTarget() || ticksSinceTargetChange >= TARGET_CHANGE_INTERVAL) {
            this.targetPosition = findRandomFloatTarget();
            this.ticksSinceTargetChange = 0;
        }

        if (this.targetPosition == null) {
            return;
        }

        double dx = this.targetPosition.x - spirit.getX();
        double dy = this.targetPosition.y - spirit.getY();
        double dz = this.targetPosition.z - spirit.getZ();

        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);

        if (distance > 0.5) {
            dx = (dx / distance) * this.floatSpeed;
            dy = (dy / distance) * this.floatSpeed;
            dz = (dz / distance) * this.floatSpeed;

            Vec3 currentMovement = spirit.getDeltaMovement();
            Vec3 targetMovement = new Vec3(dx, dy, dz);
            // Velocity is 0.8 of the current motion plus 0.3 of the desired motion, which limits
            // how fast the heading can change.
            Vec3 smoothedMovement = currentMovement.scale(0.8).add(targetMovement.scale(0.3));

            spirit.setDeltaMovement(smoothedMovement);
            spirit.hurtMarked = true;

            double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
            if (horizontalDistance > 0.001) {
                float yaw = (float) (Mth.atan2(dz, dx) * (180F / Math.PI)) - 90F;
                spirit.setYRot(wrapDegrees(spirit.getYRot(), yaw, 5F));
                spirit.yBodyRot = spirit.getYRot();
                spirit.yHeadRot = spirit.getYRot();
            }
        }
    }

    private Vec3 findRandomFloatTarget() {
        Level level = spirit.level();

        double offsetX = (spirit.getRandom().nextDouble() - 0.5) * 2.0 * horizontalRange;
        double offsetZ = (spirit.getRandom().nextDouble() - 0.5) * 2.0 * horizontalRange;

        // The surface is measured under the mob's current position, not under the target point.
        double surfaceY = BeyonderUtil.findSurfaceY(spirit, spirit.getX(), spirit.getZ(), spirit.level().dimension());
        double heightAboveGround = spirit.getY() - surfaceY;

        double bias = 0;
        // Below 10 blocks, the bias rises linearly to 0.4 at ground level; at 5 blocks up it is
        // lerp(0.5, 0, 0.4) = 0.2. Because lerp is not clamped, a mob below the surface gets a
        // bias above 0.4.
        if (heightAboveGround < 10) {
            bias = Mth.lerp((float)(1.0 - (heightAboveGround / 10.0)), 0, 0.4f);
        } else if (heightAboveGround > 35) {
            bias = -Mth.lerp((float)Math.min((heightAboveGround - 35) / 20.0, 1.0), 0, 0.4f);
        }

        // With no bias the offset spans ±12.5. A bias of 0.2 shifts it to -7.5..+17.5, and -0.4
        // shifts it to -22.5..+2.5.
        double offsetY = ((spirit.getRandom().nextDouble() - 0.5 + bias) * 25.0);
        double targetX = spirit.getX() + offsetX;
        double targetY = spirit.getY() + offsetY;
        double targetZ = spirit.getZ() + offsetZ;

        // The cap of 70 blocks above the surface uses the surface under the mob, so flying over a
        // cliff can still pull targets down.
        targetY = Mth.clamp(targetY, level.getMinBuildHeight() + 10, (surfaceY + 70));
        return new Vec3(targetX, targetY, targetZ);
    }

    private boolean hasReachedTarget() {
        if (this.targetPosition == null) {
            return true;
        }
        return spirit.distanceToSqr(this.targetPosition) < 4.0;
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
