// Stand-in for the host's net.minecraft.world.entity.monster.warden.Warden: a blind monster whose anger at entities rises and falls; its brain holds the attack target.
package net.minecraft.world.entity.monster.warden;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    private static final int ANGRY = 80;
    private static final int MAX_ANGER = 150;
    private final Map<Entity, Integer> anger = new HashMap<>();

    public Warden(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.MAX_HEALTH, 500.0).add(Attributes.MOVEMENT_SPEED, 0.3)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0).add(Attributes.ATTACK_KNOCKBACK, 1.5).add(Attributes.ATTACK_DAMAGE, 30.0);
    }

    @Override
    protected Brain<?> makeBrain() {
        return new Brain<Warden>(java.util.List.of(MemoryModuleType.ATTACK_TARGET, MemoryModuleType.DIG_COOLDOWN,
                MemoryModuleType.ROAR_TARGET, MemoryModuleType.IS_SNIFFING, MemoryModuleType.IS_EMERGING,
                MemoryModuleType.ROAR_SOUND_DELAY, MemoryModuleType.SONIC_BOOM_COOLDOWN, MemoryModuleType.TOUCH_COOLDOWN,
                MemoryModuleType.VIBRATION_COOLDOWN, MemoryModuleType.HURT_BY_ENTITY));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Brain<Warden> getBrain() {
        return (Brain<Warden>) super.getBrain();
    }

    /** Adds anger toward the entity (capped); at the angry level it becomes the attack target. */
    public void increaseAngerAt(@Nullable Entity entity, int amount, boolean playListeningSound) {
        // Unlike the game's warden, this ignores playListeningSound, skips the game's check on
        // whether the entity may be targeted, and at 80 anger sets the attack target itself rather
        // than leaving the choice to the brain.
        if (entity == null || entity == this) {
            return;
        }
        int level = Math.min(MAX_ANGER, anger.getOrDefault(entity, 0) + amount);
        anger.put(entity, level);
        if (level >= ANGRY && entity instanceof LivingEntity living) {
            getBrain().setMemory(MemoryModuleType.ATTACK_TARGET, living);
            setTarget(living);
        }
    }

    public void clearAnger(Entity entity) {
        anger.remove(entity);
        if (getBrain().getMemory(MemoryModuleType.ATTACK_TARGET).orElse(null) == entity) {
            getBrain().eraseMemory(MemoryModuleType.ATTACK_TARGET);
        }
        if (getTarget() == entity) {
            setTarget(null);
        }
    }

    /**
     * The game's warden also ticks its brain and spreads darkness to nearby players here; this
     * stub only cools anger.
     */
    @Override
    protected void customServerAiStep() {
        // Anger cools by one each second.
        if (tickCount % 20 == 0) {
            anger.replaceAll((e, v) -> v - 1);
            anger.entrySet().removeIf(e -> e.getValue() <= 0 || !e.getKey().isAlive());
        }
    }
}
