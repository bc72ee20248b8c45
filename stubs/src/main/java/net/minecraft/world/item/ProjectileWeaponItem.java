// Stand-in for the host's net.minecraft.world.item.ProjectileWeaponItem: a weapon that shoots projectiles it takes from
// the shooter's inventory.
package net.minecraft.world.item;

import java.util.function.Predicate;

public abstract class ProjectileWeaponItem extends Item {
    public static final Predicate<ItemStack> ARROW_ONLY = stack -> stack.is(Items.ARROW);
    public static final Predicate<ItemStack> ARROW_OR_FIREWORK = ARROW_ONLY;

    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }

    public Predicate<ItemStack> getSupportedHeldProjectiles() {
        return getAllSupportedProjectiles();
    }

    public abstract Predicate<ItemStack> getAllSupportedProjectiles();

    public abstract int getDefaultProjectileRange();

    @Override
    public int getEnchantmentValue() {
        return 1;
    }
}
