// Stand-in for the host's net.minecraft.world.item.MaceItem: a mace.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

/**
 * Mace whose hurtEnemy only returns true.
 */
public class MaceItem extends Item {
    public MaceItem(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }
}
