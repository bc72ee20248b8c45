/*
 * Each hit spends one enchantment level from the weapon. If the target is living, it then applies
 * Wither through BeyonderUtil with the values 100 and 4.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class WitherEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon) {
        // A level below 1 does nothing. The level is lowered before the effect, so a level-1
        // weapon fires once and is left at 0.
        if (level < 1) return;
        EnchantmentInit.setLevel(attacker.level(), weapon,
                EnchantmentInit.WITHER_ENCHANTMENT, level - 1);
        if (target instanceof LivingEntity living) {
            BeyonderUtil.applyMobEffect(living, MobEffects.WITHER, 100, 4, true, true);
        }
    }
}
