package net.prinovan.lotm.util.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class TumbleEffect extends MobEffect {
    public TumbleEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }


    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        if (!entity.m_9236_().m_5776_()){
        }
    }
    @Override
    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
