/*
 * Effect with a caller-given category and color that asks to tick on every game tick, while its
 * tick only defers to MobEffect's default behaviour.
 */
package net.prinovan.lotm.util.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class DeafnessEffect extends MobEffect {
    public DeafnessEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }


    @Override
    public boolean applyEffectTick(LivingEntity livingEntity, int amplifier) {
        return super.applyEffectTick(livingEntity, amplifier);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
        // True for any duration or amplifier, so the tick runs every game tick.
        return true;
    }
}
