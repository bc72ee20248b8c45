// Stand-in for the host's net.minecraft.world.entity.projectile.SmallFireball: a small fireball that sets what it hits on fire.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends AbstractHurtingProjectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    public SmallFireball(Level level, double x, double y, double z, Vec3 movement) {
        super(EntityType.SMALL_FIREBALL, x, y, z, movement, level);
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        if (!level().isClientSide()) {
            Entity target = result.getEntity();
            Entity owner = getOwner();
            int fire = target.getRemainingFireTicks();
            target.igniteForSeconds(5.0F);
            if (!target.hurt(damageSources().fireball(this, owner), 5.0F)) {
                target.setRemainingFireTicks(fire);
            }
        }
    }

    @Override
    protected void onHit(HitResult result) {
        // The game's small fireball also sets fire beside a block it strikes. This stub has no
        // onHitBlock override, so a block hit only discards the fireball.
        super.onHit(result);
        if (!level().isClientSide()) {
            discard();
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
