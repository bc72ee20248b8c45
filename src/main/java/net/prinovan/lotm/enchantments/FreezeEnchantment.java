/*
 * Each hit spends one enchantment level from the weapon. It then paralyses living targets for 60,
 * unless their current pathway is CORPSECOLLECTOR.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class FreezeEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon){
        if (level < 1) return;
        EnchantmentInit.setLevel(attacker.level(), weapon,
                EnchantmentInit.FREEZE, level - 1);
        // The level has already been spent at this point, so a CORPSECOLLECTOR target still uses
        // up a charge even though it is not paralysed.
        if(target instanceof LivingEntity livingEntity && !BeyonderUtil.currentPathwayMatchesNoException(livingEntity, BeyonderClassInit.CORPSECOLLECTOR.get())) {
            BeyonderUtil.applyParalysis(livingEntity, 60);
        }
    }
}
