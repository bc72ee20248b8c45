/*
 * Keeps the wolf attached to one target after its normal targeting lets go. canUse remembers any
 * live current target and otherwise resumes a remembered live target within follow range. While
 * the goal runs, tick sets the wolf's target and gaze every tick. The goal ends when the target
 * dies, moves beyond 100 blocks, or after about 1200 continue checks. Stop then clears the memory
 * and blocks canUse for its next 20 calls.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.prinovan.lotm.entity.Mobs.ShadowlessDemonicWolfEntity;

public class DemonicWolfTrackTargetGoal extends TargetGoal {

    private static final TargetingConditions TRACK_TARGET_CONDITIONS =
        TargetingConditions.forCombat().ignoreLineOfSight().range(100.0D);

    private final ShadowlessDemonicWolfEntity wolf;
    private LivingEntity persistentTarget;
    private int persistTime;
    /**
     * Counts down once per canUse call rather than per tick.
     */
    private int cooldown = 0;

    public DemonicWolfTrackTargetGoal(ShadowlessDemonicWolfEntity wolf) {
        // The false argument means the target does not need to be seen for targeting to continue.
        super(wolf, false);
        this.wolf = wolf;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }

        LivingEntity currentTarget = this.wolf.getTarget();
        if (currentTarget != null && currentTarget.isAlive()) {
            this.persistentTarget = currentTarget;
            // A live current target resets the persistence timer, so the 1200-check limit only
            // runs while this goal holds the target on its own.
            this.persistTime = 0;
            return true;
        }

        if (this.persistentTarget != null && this.persistentTarget.isAlive()) {
            double followRange = this.wolf.getAttributeValue(Attributes.FOLLOW_RANGE);
            double distanceSqr = this.wolf.distanceToSqr(this.persistentTarget);
            return distanceSqr <= followRange * followRange;
        }

        return false;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.persistentTarget == null || !this.persistentTarget.isAlive()) {
            return false;
        }

        // Because of the post-increment, the check fails when the value is 1201, which is on the
        // 1202nd call since the reset.
        if (this.persistTime++ > 1200) {
            this.persistentTarget = null;
            return false;
        }

        double extendedRange = 100.0D;
        return this.wolf.distanceToSqr(this.persistentTarget) <= extendedRange * extendedRange;
    }

    @Override
    public void start() {
        this.wolf.setTarget(this.persistentTarget);
        super.start();
    }

    @Override
    public void stop() {
        this.persistentTarget = null;
        this.persistTime = 0;
        // Pausing canUse for 20 calls stops the goal from restarting right after it ends.
        this.cooldown = 20;
        super.stop();
    }

    @Override
    public void tick() {
        if (this.persistentTarget != null) {
            this.wolf.setTarget(this.persistentTarget);
            this.wolf.getLookControl().setLookAt(this.persistentTarget, 180.0F, 180.0F);
        }
    }
}
