package net.prinovan.lotm.util.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class ArmorWeaknessEffect extends MobEffect {
    public ArmorWeaknessEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }

    public ArmorWeaknessEffect() {
        super(MobEffectCategory.HARMFUL, 0xDC143C);
        m_19472_(Attributes.f_22284_, "42b3787c-d536-47de-9d94-cc46c59e10c7", -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL);
        m_19472_(Attributes.f_22285_, "82f662cb-0a3a-4f7b-ab0d-b453f9e30708", -0.5, AttributeModifier.Operation.MULTIPLY_TOTAL);
    }

    @Override
    public void m_6742_(LivingEntity livingEntity, int amplifier) {

    }

    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return pDuration > 0;
    }

    @Override
    public boolean m_19486_() {
        return false;
    }
}
