// Stand-in for the host's net.minecraft.world.item.CrossbowItem: a crossbow, loaded by charging it; its loaded
// projectiles live in the CHARGED_PROJECTILES component.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class CrossbowItem extends ProjectileWeaponItem {
    /** Ticks to charge a crossbow with no Quick Charge. */
    private static final int DEFAULT_CHARGE_DURATION = 25;

    public CrossbowItem(Properties properties) {
        super(properties);
    }

    /**
     * Ignores Quick Charge, unlike the game.
     */
    public static int getChargeDuration(ItemStack stack, LivingEntity shooter) {
        return DEFAULT_CHARGE_DURATION;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return getChargeDuration(stack, entity) + 3;
    }
}
