/*
 * Each hit spends one enchantment level from the weapon and sets the target on fire for 8 seconds.
 * The target does not need to be living.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.EnchantmentInit;

public class FlameEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon){
        if (level < 1) return;
        EnchantmentInit.setLevel(attacker.level(), weapon,
                EnchantmentInit.FLAME, level - 1);
        target.igniteForSeconds(8);
    }
}
