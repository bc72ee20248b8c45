// Stand-in for NeoForge's net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent: posted when a mob is about to change its attack target; the new target can be changed or the change cancelled.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingChangeTargetEvent extends LivingEvent implements ICancellableEvent {
    private final LivingTargetType targetType;
    private final LivingEntity originalTarget;
    private LivingEntity newTarget;

    public LivingChangeTargetEvent(LivingEntity entity, LivingEntity originalTarget, LivingTargetType targetType) {
        super(entity);
        this.originalTarget = originalTarget;
        this.newTarget = originalTarget;
        this.targetType = targetType;
    }

    /**
     * Always the original target, since this stub lacks NeoForge's setter.
     */
    public LivingEntity getNewAboutToBeSetTarget() {
        return newTarget;
    }

    public enum LivingTargetType {
        /** Mob.setTarget, the goal-based target. */
        MOB_TARGET,
        /** The brain's ATTACK_TARGET memory. */
        BEHAVIOR_TARGET
    }
}
