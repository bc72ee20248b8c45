/*
 * Periodically makes the mob target the nearest valid living entity within a box around it. All of
 * the work runs inside canUse: each call advances a counter, and once the counter reaches
 * intervalTicks a search runs and any hit is assigned with setTarget. Because canUse and
 * canContinueToUse both return false, the goal never becomes a running goal; the target it sets is
 * left for other goals to act on.
 */
package net.prinovan.lotm.entity.EntityGoals;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.util.BeyonderUtil;

public class PeriodicNearestTargetGoal extends TargetGoal {
    private final int intervalTicks;
    /**
     * Counts canUse calls, not game ticks; the default interval is 1000 calls.
     */
    private int ticksSinceLastSearch;
    private final double searchRange;
    
    public PeriodicNearestTargetGoal(Mob mob, int intervalTicks, double searchRange) {
        super(mob, false);
        this.intervalTicks = intervalTicks;
        this.searchRange = searchRange;
        this.ticksSinceLastSearch = 0;
    }
    
    public PeriodicNearestTargetGoal(Mob mob) {
        this(mob, 1000, 50.0);
    }
    
    @Override
    public boolean canUse() {
        ticksSinceLastSearch++;
        
        if (ticksSinceLastSearch < intervalTicks) {
            return false;
        }
        
        // Reset before searching, so a search that finds nothing still waits a full interval
        // before the next try.
        ticksSinceLastSearch = 0;
        
        LivingEntity nearestTarget = findNearestTarget();
        
        if (nearestTarget != null) {
            this.mob.setTarget(nearestTarget);
            return false;
        }
        
        return false;
    }
    
    @Override
    public boolean canContinueToUse() {
        return false;
    }
    
    @Override
    public void start() {
        super.start();
    }
    
    private LivingEntity findNearestTarget() {
        // inflate widens every side by searchRange, so the search area is a box rather than a
        // sphere and its corners reach farther than searchRange.
        AABB searchBox = this.mob.getBoundingBox().inflate(this.searchRange);
        
        List<LivingEntity> nearbyEntities = BeyonderUtil.getEntitiesInArea(this.mob, LivingEntity.class, searchBox, this::isValidTarget);
        
        if (nearbyEntities.isEmpty()) {
            return null;
        }
        
        LivingEntity nearest = null;
        double closestDistance = Double.MAX_VALUE;
        
        // Keeps the smallest squared distance; on a tie, the first entity in list order wins.
        for (LivingEntity entity : nearbyEntities) {
            double distance = this.mob.distanceToSqr(entity);
            if (distance < closestDistance) {
                closestDistance = distance;
                nearest = entity;
            }
        }
        
        return nearest;
    }
    
    /**
     * Rejects the mob itself, entities of exactly the same class (subclasses still pass), allies,
     * dead entities, and players in spectator or creative mode.
     */
    private boolean isValidTarget(LivingEntity entity) {
        if (entity == this.mob) {
            return false;
        }
        
        if (entity.getClass() == this.mob.getClass()) {
            return false;
        }
        
        if (BeyonderUtil.isEntityAlly(this.mob, entity)) {
            return false;
        }
        
        if (!entity.isAlive()) {
            return false;
        }
        
        if (entity instanceof Player player) {
            if (player.isSpectator() || player.isCreative()) {
                return false;
            }
        }
        return true;
    }
}
