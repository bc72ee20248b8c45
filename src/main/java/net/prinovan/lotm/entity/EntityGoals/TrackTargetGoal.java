/*
 * Keeps a mob locked onto a living target. canUse remembers the mob's current target, or, with
 * none, accepts a remembered target that is still alive within FOLLOW_RANGE. start and every tick
 * reassert that target with setTarget and force the mob to look at it. The goal runs until the
 * target dies, moves beyond 200 blocks, or the persist counter runs out. stop then clears the
 * memory and blocks canUse for 20 calls.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;

public class TrackTargetGoal extends TargetGoal {

    private static final TargetingConditions TRACK_TARGET_CONDITIONS = TargetingConditions.forCombat()
            .ignoreLineOfSight()
            .range(100.0D);

    private final LOTMob mob;
    private LivingEntity persistentTarget;
    private int persistTime;
    /**
     * Decremented once per canUse call; while it is positive, canUse returns false.
     */
    private int cooldown = 0;

    public TrackTargetGoal(LOTMob mob) {
        super(mob, false);
        this.mob = mob;
        this.setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        if (cooldown > 0) {
            cooldown--;
            return false;
        }
        LivingEntity currentTarget = this.mob.getTarget();
        // A live current target refreshes the remembered target and restarts the persist counter.
        if (currentTarget != null && currentTarget.isAlive()) {
            this.persistentTarget = currentTarget;
            this.persistTime = 0;
            return true;
        }
        if (this.persistentTarget != null && this.persistentTarget.isAlive()) {
            double followRange = this.mob.getAttributeValue(Attributes.FOLLOW_RANGE);
            double distanceSqr = this.mob.distanceToSqr(this.persistentTarget);
            return distanceSqr <= (followRange * followRange);
        }
        return false;
    }

    @Override
    public boolean canContinueToUse() {
        if (this.persistentTarget != null && this.persistentTarget.isAlive()) {
            // The post-increment compares the old value, so the goal ends on the call where
            // persistTime was already 1801. That is the 1802nd canContinueToUse call since the
            // last reset.
            if (this.persistTime++ > 1800) {
                this.persistentTarget = null;
                return false;
            }
            double extendedRange = 200.0;
            // 200 blocks is checked as a squared distance of 40000, wider than the range canUse
            // allows for resuming.
            return this.mob.distanceToSqr(this.persistentTarget) <= (extendedRange * extendedRange);
        }
        return false;
    }

    @Override
    public void start() {
        this.mob.setTarget(this.persistentTarget);
        super.start();
    }

    @Override
    public void stop() {
        this.persistentTarget = null;
        this.persistTime = 0;
        this.cooldown = 20;
        super.stop();
    }

    @Override
    public void tick() {
        if (this.persistentTarget != null) {
            this.mob.setTarget(this.persistentTarget);
            // Both calls repeat every tick, so another goal clearing or changing the target is
            // overridden while this goal runs.
            this.mob.forceLookAtEntity(this.persistentTarget);
        }
    }
}
