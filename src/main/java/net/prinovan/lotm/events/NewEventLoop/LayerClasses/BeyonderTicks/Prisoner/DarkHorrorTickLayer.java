package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Darkness field tick. Self-removes when the duration runs out. While active,
 * re-applies darkness and a slowness that grows the longer an enemy stays
 * inside the field.
 */
public class DarkHorrorTickLayer implements IFunction {
    /**
     * Field radius is 8 + (7 − sequence): 8 at sequence 7, 14 at sequence 1.
     */
    @Override
    public String getID() {
        return "darkHorrorEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt("darkHorrorTimer");
        float radius = 8 + (7 - BeyonderUtil.getSequence(caster));
        // Mirrors the berserk timer: a count of 1 or a missing one ends the field. Marks are
        // cleared 8 blocks past the radius to catch entities that left.
        if (timer <= 1) {
            tag.remove("darkHorrorTimer");
            clearLingerers(caster, radius + 8, true);
            EventManager.removeFromRegularLoop(caster, EFunctions.DARK_HORROR_TICK.get());
            return;
        }
        tag.putInt("darkHorrorTimer", timer - 1);

        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(caster, LivingEntity.class, radius)) {
            if (entity == caster || BeyonderUtil.areAllies(caster, entity)) continue;
            CompoundTag entityTag = entity.getPersistentData();
            int stay = entityTag.getInt("darkHorrorStayTicks") + 1;
            entityTag.putInt("darkHorrorStayTicks", stay);
            // Touch is reset to 10 on every tick spent inside. Leaving for 10 ticks wipes the stay
            // count.
            entityTag.putInt("darkHorrorTouch", 10);
            BeyonderUtil.applyMobEffect(entity, MobEffects.DARKNESS, 60, 0, false, true);
            // Escalating slow: one amplifier level per 40 ticks spent inside, capped at 4.
            BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 40,
                    Math.min(4, stay / 40), false, true);
        }
        // Runs after marking, so anyone inside goes from 10 to 9 and is never cleared while still
        // present.
        clearLingerers(caster, radius + 8, false);

        if (caster.level() instanceof ServerLevel serverLevel && caster.tickCount % 4 == 0) {
            // The field should also look like smoke
            for (int i = 0; i < 12; i++) {
                double angle = caster.getRandom().nextDouble() * Math.PI * 2;
                double distance = caster.getRandom().nextDouble() * radius;
                serverLevel.sendParticles(ParticleTypes.SMOKE,
                        caster.getX() + Math.cos(angle) * distance,
                        caster.getY() + caster.getRandom().nextDouble() * 2,
                        caster.getZ() + Math.sin(angle) * distance,
                        0, 0, 0.02, 0, 0.0);
            }
            serverLevel.sendParticles(ParticleTypes.SCULK_SOUL,
                    caster.getX(), caster.getY() + 1, caster.getZ(),
                    2, radius * 0.4, 0.5, radius * 0.4, 0.01);
        }
    }

    /**
     * Counts down the touch timer of marked entities and clears their stay
     * counter once it runs out, so only entities that keep lingering in the
     * field accumulate slowness. Force mode clears all marks at horror end.
     */
    private static void clearLingerers(LivingEntity caster, float searchRadius, boolean force) {
        // Only entities within the search radius are counted down. Marks on entities farther away
        // stay until they come back in range.
        for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(caster, LivingEntity.class, searchRadius)) {
            CompoundTag entityTag = entity.getPersistentData();
            if (!entityTag.contains("darkHorrorTouch")) continue;
            int touch = entityTag.getInt("darkHorrorTouch") - 1;
            if (!force && touch > 0) {
                entityTag.putInt("darkHorrorTouch", touch);
                continue;
            }
            entityTag.remove("darkHorrorTouch");
            entityTag.remove("darkHorrorStayTicks");
        }
    }
}
