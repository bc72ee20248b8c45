/*
 * Callback run on the server after each recorded ability use.
 */
package net.prinovan.lotm.capabilities.ability_data;

import net.minecraft.world.entity.LivingEntity;

@FunctionalInterface
public interface AbilityUseListener {
    void onAbilityUse(LivingEntity caster, LastAbilityUse lastAbilityUse);
}
