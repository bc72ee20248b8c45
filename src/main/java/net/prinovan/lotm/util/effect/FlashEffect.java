/*
 * Server-side effect that makes a mob drop its current target whenever that target is closer than
 * 5 blocks, checked on every game tick.
 */
package net.prinovan.lotm.util.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class FlashEffect extends MobEffect {
    protected FlashEffect(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }

    @Override
    public boolean applyEffectTick(LivingEntity livingEntity, int amplifier) {
        if (!livingEntity.level().isClientSide()) {
            // Strict less-than: a target at 4.9 blocks is cleared, one at exactly 5 is kept;
            // non-mob entities are skipped.
            if (livingEntity instanceof Mob mob && mob.getTarget() != null && mob.distanceTo(mob.getTarget()) < 5) {
                mob.setTarget(null);
            }
        }
        return super.applyEffectTick(livingEntity, amplifier);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int pDuration, int pAmplifier) {
        return true;
    }
}
