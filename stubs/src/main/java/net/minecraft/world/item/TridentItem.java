// Stand-in for the host's net.minecraft.world.item.TridentItem: a trident (thrown by the entities part's ThrownTrident).
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return true;
    }
}
