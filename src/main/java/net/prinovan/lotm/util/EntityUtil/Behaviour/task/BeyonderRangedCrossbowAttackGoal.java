/*
 * Drives a crossbow-holding PlayerMobEntity to approach, charge and shoot at the target held in
 * its SmartBrainLib ATTACK_TARGET memory. Each tick it updates a line-of-sight counter, decides
 * whether to path toward the target or stand still, and advances a crossbow cycle of UNCHARGED,
 * CHARGING, CHARGED and READY_TO_ATTACK, which then returns to UNCHARGED. Charging starts only
 * while standing still, and a nonzero attackDelay keeps the mob from moving. The mob's own target
 * is swapped to the brain target only for the length of a tick.
 */
package net.prinovan.lotm.util.EntityUtil.Behaviour.task;

import java.util.EnumSet;

import net.minecraft.core.component.DataComponents;
import net.minecraft.util.TimeUtil;
import net.minecraft.util.valueproviders.UniformInt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.CrossbowAttackMob;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ChargedProjectiles;
import net.prinovan.lotm.entity.Mobs.PlayerMobEntity;
import net.tslat.smartbrainlib.util.BrainUtils;

public class BeyonderRangedCrossbowAttackGoal<T extends PlayerMobEntity & RangedAttackMob & CrossbowAttackMob> extends Goal {
    /**
     * Sampled after each path request, giving a repath interval of one to two seconds.
     */
    public static final UniformInt PATHFINDING_DELAY_RANGE = TimeUtil.rangeOfSeconds(1, 2);
    private final T entity;
    private BeyonderRangedCrossbowAttackGoal.CrossbowState crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.UNCHARGED;
    private final double speedModifier;
    private final float attackRadiusSqr;
    private int seeTime;
    private int attackDelay;
    private int updatePathDelay;

    public BeyonderRangedCrossbowAttackGoal(T entity, double speedModifier, float attackRadius) {
        this.entity = entity;
        this.speedModifier = speedModifier;
        // Stored squared so it can be compared directly with distanceToSqr; a radius of 15 gives
        // 225.
        this.attackRadiusSqr = attackRadius * attackRadius;
        // Claiming MOVE and LOOK keeps other goals that need those controls from running at the
        // same time.
        this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    public boolean canUse() {
        return this.isValidTarget() && this.isHoldingCrossbow();
    }

    private boolean isHoldingCrossbow() {
        return this.entity.isHolding((heldStack) -> {
            return heldStack.getItem() instanceof CrossbowItem;
        });
    }

    public boolean canContinueToUse() {
        return this.isValidTarget() && (this.canUse() || !this.entity.getNavigation().isDone()) && this.isHoldingCrossbow();
    }

    private boolean isValidTarget() {
        LivingEntity livingentity = BrainUtils.getMemory(this.entity, MemoryModuleType.ATTACK_TARGET);
        return livingentity != null && livingentity.isAlive() && this.entity.canAttack(livingentity);
    }

    public void stop() {
        super.stop();
        this.entity.setAggressive(false);
        this.entity.setTarget((LivingEntity)null);
        this.seeTime = 0;
        // If a charge was in progress, the use is aborted and the crossbow's charged projectiles
        // are emptied, so the mob does not keep a half-charged or loaded crossbow after the goal
        // ends.
        if (this.entity.isUsingItem()) {
            this.entity.stopUsingItem();
            this.entity.setChargingCrossbow(false);
            this.entity.getUseItem().set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
        }

    }

    /**
     * Returning true makes the goal tick every game tick, so seeTime, attackDelay and
     * updatePathDelay all count in single ticks.
     */
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    public void tick() {
        LivingEntity livingentity = BrainUtils.getMemory(this.entity, MemoryModuleType.ATTACK_TARGET);
        if (livingentity != null) {

            // Temporarily use the brain's attack target as the mob target; restored at the end of the tick
            LivingEntity originalTarget = this.entity.getTarget();
            this.entity.setTarget(livingentity);
            boolean canSee = this.entity.getSensing().hasLineOfSight(livingentity);
            // The sign of seeTime tracks visibility, and it is reset to 0 whenever visibility
            // flips, so a positive value counts consecutive ticks in sight and a negative one
            // counts ticks out of sight.
            boolean couldSee = this.seeTime > 0;
            if (canSee != couldSee) {
                this.seeTime = 0;
            }

            if (canSee) {
                ++this.seeTime;
            } else {
                --this.seeTime;
            }

            double distanceSqr = this.entity.distanceToSqr(livingentity);
            // The mob moves when out of range or seen for fewer than 5 ticks, but never while
            // attackDelay is nonzero; with radius 15, a distance of 10 (100 < 225) and seeTime 7,
            // it stands still.
            boolean shouldMove = (distanceSqr > (double)this.attackRadiusSqr || this.seeTime < 5) && this.attackDelay == 0;
            if (shouldMove) {
                --this.updatePathDelay;
                if (this.updatePathDelay <= 0) {
                    // Moves at full speed only while UNCHARGED and at half speed while charging or
                    // holding a charged shot.
                    this.entity.getNavigation().moveTo(livingentity, this.canRun() ? this.speedModifier : this.speedModifier * 0.5);
                    this.updatePathDelay = PATHFINDING_DELAY_RANGE.sample(this.entity.getRandom());
                }
            } else {
                // Zeroing the delay makes the next tick that needs movement request a path at
                // once, since the decrement takes it to -1.
                this.updatePathDelay = 0;
                this.entity.getNavigation().stop();
            }

            this.entity.getLookControl().setLookAt(livingentity, 30.0F, 30.0F);
            if (this.crossbowState == BeyonderRangedCrossbowAttackGoal.CrossbowState.UNCHARGED) {
                // Charging begins only on a tick when the mob is not moving.
                if (!shouldMove) {
                    this.entity.startUsingItem(ProjectileUtil.getWeaponHoldingHand(this.entity, (item) -> {
                        return item instanceof CrossbowItem;
                    }));
                    this.crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.CHARGING;
                    this.entity.setChargingCrossbow(true);
                }
            } else if (this.crossbowState == BeyonderRangedCrossbowAttackGoal.CrossbowState.CHARGING) {
                // If item use was interrupted, the state falls back to UNCHARGED so charging can
                // restart.
                if (!this.entity.isUsingItem()) {
                    this.crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.UNCHARGED;
                }

                int ticksUsing = this.entity.getTicksUsingItem();
                ItemStack itemstack = this.entity.getUseItem();
                // Once the use time reaches the crossbow's charge duration, releasing it loads the
                // crossbow, and attackDelay is set to 20 to 39 ticks before firing.
                if (ticksUsing >= CrossbowItem.getChargeDuration(itemstack, this.entity)) {
                    this.entity.releaseUsingItem();
                    this.crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.CHARGED;
                    this.attackDelay = 20 + this.entity.getRandom().nextInt(20);
                    this.entity.setChargingCrossbow(false);
                }
            } else if (this.crossbowState == BeyonderRangedCrossbowAttackGoal.CrossbowState.CHARGED) {
                --this.attackDelay;
                // Counts down one per tick from the random delay; at exactly 0 the shot becomes
                // ready, and movement is allowed again.
                if (this.attackDelay == 0) {
                    this.crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.READY_TO_ATTACK;
                }
            } else if (this.crossbowState == BeyonderRangedCrossbowAttackGoal.CrossbowState.READY_TO_ATTACK && canSee) {
                this.entity.performRangedAttack(livingentity, 1.0F);
                ItemStack crossbowStack = this.entity.getItemInHand(ProjectileUtil.getWeaponHoldingHand(this.entity, (item) -> {
                    return item instanceof CrossbowItem;
                }));
                // Clearing the charged projectiles after the shot forces a fresh charge on the
                // next cycle.
                crossbowStack.set(DataComponents.CHARGED_PROJECTILES, ChargedProjectiles.EMPTY);
                this.crossbowState = BeyonderRangedCrossbowAttackGoal.CrossbowState.UNCHARGED;
            }
            // Restores whatever target the mob had before this tick replaced it with the brain's
            // attack target.
            if (originalTarget != livingentity) {
                entity.setTarget(originalTarget);
            }

        }
    }

    private boolean canRun() {
        return this.crossbowState == BeyonderRangedCrossbowAttackGoal.CrossbowState.UNCHARGED;
    }

    static enum CrossbowState {
        UNCHARGED,
        CHARGING,
        CHARGED,
        READY_TO_ATTACK;
    }
}
