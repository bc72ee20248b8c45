// Stand-in for the host's net.minecraft.world.item.ProjectileWeaponItem: a weapon that shoots projectiles it takes from
// the shooter's inventory.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Properties properties) {
        super(properties);
    }
}
