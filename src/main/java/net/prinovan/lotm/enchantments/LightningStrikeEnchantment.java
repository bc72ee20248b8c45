/*
 * Each hit spends one enchantment level from the weapon and calls a lightning bolt onto any
 * target, whether or not it is living.
 */
package net.prinovan.lotm.enchantments;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.prinovan.lotm.init.EnchantmentInit;

public class LightningStrikeEnchantment {
    public static void onHit(LivingEntity attacker, Entity target, int level, ItemStack weapon) {
        if (level < 1) return;
        EnchantmentInit.setLevel(attacker.level(), weapon, EnchantmentInit.LIGHTNING_STRIKE, level - 1);
        // The bolt is created in the attacker's level, moved to the target's position, and set to
        // deal 10 damage. It only takes effect once it is added to that level.
        LightningBolt lightningBolt = new LightningBolt(EntityType.LIGHTNING_BOLT, attacker.level());
        lightningBolt.teleportTo(target.getX(), target.getY(), target.getZ());
        lightningBolt.setDamage(10f);
        attacker.level().addFreshEntity(lightningBolt);
    }
}
