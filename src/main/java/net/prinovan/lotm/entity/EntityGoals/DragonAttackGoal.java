/*
 * Makes a dragon perform one timed attack on its current target: a bite, a slash or fire breath,
 * picked at random once its attack cooldown is zero. canUse picks the attack, and start triggers
 * it, setting both the run length and the next cooldown. tick keeps the dragon facing the target
 * and counts attackTicks down, and the goal ends when the count reaches zero or the target dies.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.prinovan.lotm.entity.Mobs.DragonEntity;

public class DragonAttackGoal extends Goal {

    private enum AttackType {
        FIRE_BREATH,
        SLASH,
        BITE,
        NONE
    }

    private final DragonEntity dragon;
    private LivingEntity target;
    private int attackTicks;
    private AttackType currentAttackType;
    private static final int FIRE_BREATH_DURATION = 54;
    private static final int SLASH_DURATION = 45;
    private static final int BITE_DURATION = 56;
    /**
     * A fixed weight, so fire breath keeps a chance at every distance and is the only choice
     * beyond slash reach.
     */
    private static final double FIRE_WEIGHT = 0.5;

    public DragonAttackGoal(DragonEntity dragon) {
        this.dragon = dragon;
        this.currentAttackType = AttackType.NONE;
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        target = dragon.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }

        if (dragon.getAttackCooldown() > 0) {
            return false;
        }

        double distance = dragon.distanceTo(target);
        int sequence = dragon.getCurrentSequence();
        double halfWidth = dragon.getBbWidth() / 2.0;

        // With half-width 2 and sequence 5, bite reach is 2+12+10 = 24 and slash reach is 32; at
        // sequences above 10 the last term turns negative.
        double biteReach = halfWidth + 12.0 + (20 - sequence * 2);
        double slashReach = halfWidth + 20.0 + (20 - sequence * 2);

        double biteWeight = meleeWeight(distance, biteReach);
        double slashWeight = meleeWeight(distance, slashReach);
        double total = biteWeight + slashWeight + FIRE_WEIGHT;

        // At distance 12 that gives bite 0.5, slash 0.625 and total 1.625, so fire breath is
        // picked about 31% of the time.
        double roll = dragon.getRandom().nextDouble() * total;
        if (roll < biteWeight) {
            currentAttackType = AttackType.BITE;
        } else if (roll < biteWeight + slashWeight) {
            currentAttackType = AttackType.SLASH;
        } else {
            currentAttackType = AttackType.FIRE_BREATH;
        }
        return true;
    }

    /**
     * Weight falls linearly from 1 at distance 0 to 0 at the reach.
     */
    private static double meleeWeight(double distance, double reach) {
        if (reach <= 0.0 || distance >= reach) return 0.0;
        return 1.0 - distance / reach;
    }

    @Override
    public boolean canContinueToUse() {
        return attackTicks > 0 && target != null && target.isAlive();
    }

    @Override
    public void start() {
        dragon.getNavigation().stop();
        dragon.forceLookAtEntity(target);

        switch (currentAttackType) {
            case FIRE_BREATH -> {
                dragon.triggerFire();
                attackTicks = FIRE_BREATH_DURATION;
                dragon.setAttackCooldown(200);
            }
            case SLASH -> {
                dragon.triggerSlash();
                attackTicks = SLASH_DURATION;
                dragon.setAttackCooldown(80);
            }
            case BITE -> {
                dragon.triggerBite();
                attackTicks = BITE_DURATION;
                dragon.setAttackCooldown(160);
            }
            default -> {
                // NONE leaves attackTicks at 0, so canContinueToUse ends the goal at once; canUse
                // always picks one of the other three types.
                attackTicks = 0;
            }
        }
    }

    @Override
    public void stop() {
        attackTicks = 0;
        currentAttackType = AttackType.NONE;
        target = null;
    }

    @Override
    public void tick() {
        if (attackTicks > 0) {
            if (target != null && target.isAlive()) {
                dragon.forceLookAtEntity(target);
            }
            attackTicks--;
        }
    }
}
