package net.prinovan.lotm.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A stream of liquid mercury shot from its owner: drawn as a tube from the owner to its head. The
 * head hits like a blade, as hard as six times its scale, and the stream ends on the first thing
 * it strikes.
 */
public class MercuryEntity extends LOTMProjectile {

    public MercuryEntity(EntityType<? extends MercuryEntity> type, Level level) {
        super(type, level);
        this.accelerationPower = 0;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        super.onHitEntity(result);
        // Only living things other than the owner are hurt, and such a hit ends the stream.
        // Hitting the owner or a non-living entity does not end it.
        if (!level().isClientSide() && result.getEntity() instanceof LivingEntity living && living != getOwner()) {
            Entity attacker = getOwner() == null ? this : getOwner();
            // Six times the scale: scale 2 deals 12.
            living.hurt(BeyonderUtil.genericSource(attacker, living), 6.0F * BeyonderUtil.getScale(this));
            discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            // Any block ends the stream.
            discard();
        }
    }
}
