/*
 * Each hit spends one enchantment level from the weapon. If the target is living, it then applies
 * Nausea through BeyonderUtil with the values 150 and 1.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class ConfusionEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon) {
        // A level below 1 does nothing. The level is lowered before the effect, so a weapon at
        // level 1 is left at 0.
        if (level < 1) return;
        EnchantmentInit.setLevel(attacker.level(), weapon,
                EnchantmentInit.CONFUSION_ENCHANTMENT, level - 1);
        if (target instanceof LivingEntity living) {
            BeyonderUtil.applyMobEffect(living, MobEffects.CONFUSION, 150, 1, true, true);
        }
    }
}
