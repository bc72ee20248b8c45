/*
 * Harmful crimson effect that lowers armor and armor toughness while active and keeps itself on
 * every tick of its duration. Each modifier is -0.5 with ADD_MULTIPLIED_TOTAL, scaling the final
 * value by 0.5 at amplifier 0, so 20 armor becomes 10.
 */
package net.prinovan.lotm.util.effect;

import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.prinovan.lotm.util.ModifierIds;

public class ArmorWeaknessEffect extends MobEffect {
    /**
     * Unlike the no-arg constructor, this one adds no attribute modifiers.
     */
    public ArmorWeaknessEffect(MobEffectCategory mobEffectCategory, int color) {
        super(mobEffectCategory, color);
    }

    public ArmorWeaknessEffect() {
        super(MobEffectCategory.HARMFUL, 0xDC143C);
        // Constant UUID strings give each modifier the same id input on every construction.
        addAttributeModifier(Attributes.ARMOR, ModifierIds.of(UUID.fromString("42b3787c-d536-47de-9d94-cc46c59e10c7")), -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        addAttributeModifier(Attributes.ARMOR_TOUGHNESS, ModifierIds.of(UUID.fromString("82f662cb-0a3a-4f7b-ab0d-b453f9e30708")), -0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
    }

    @Override
    public boolean applyEffectTick(LivingEntity livingEntity, int amplifier) {
        // Does nothing on tick and returns true, so the effect stays active.
        return true;
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int pDuration, int pAmplifier) {
        return pDuration > 0;
    }

    @Override
    public boolean isBeneficial() {
        return false;
    }
}
