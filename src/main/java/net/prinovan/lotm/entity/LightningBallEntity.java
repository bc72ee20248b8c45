package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A ball of lightning hurled down by a storm. It flies straight along the motion it was given and
 * bursts on whatever it hits: everything living within twice its scale, but its owner and the
 * owner's allies, takes six times its scale as lightning damage, and a ball that breaks blocks
 * tears a crater as wide as its scale.
 */
public class LightningBallEntity extends LOTMProjectile {
    private final boolean breaksBlocks;

    public LightningBallEntity(EntityType<? extends LightningBallEntity> type, Level level) {
        this(type, level, false);
    }

    public LightningBallEntity(EntityType<? extends LightningBallEntity> type, Level level, boolean breaksBlocks) {
        super(type, level);
        this.breaksBlocks = breaksBlocks;
        this.accelerationPower = 0;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    @Override
    protected void onHit(HitResult result) {
        if (level().isClientSide()) {
            return;
        }
        // A direct hit on the owner or an ally does not burst the ball. This is only checked when
        // the owner is living.
        if (result.getType() == HitResult.Type.ENTITY && getOwner() instanceof LivingEntity owner
                && ((net.minecraft.world.phys.EntityHitResult) result).getEntity() instanceof LivingEntity hit
                && (hit == owner || BeyonderUtil.areAllies(owner, hit))) {
            return;
        }
        burst(result.getLocation());
    }

    private void burst(Vec3 at) {
        float scale = BeyonderUtil.getScale(this);
        Entity owner = getOwner();
        LivingEntity ownerLiving = owner instanceof LivingEntity living ? living : null;
        // A cube around the hit point, not a sphere. Scale 1.5 reaches 3 blocks each way and deals
        // 9.
        for (LivingEntity living : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, new AABB(at, at).inflate(scale * 2))) {
            // Creative-mode players are never hurt by the burst.
            if (living == owner || ownerLiving != null && BeyonderUtil.areAllies(ownerLiving, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            living.hurt(BeyonderUtil.lightningSource(owner == null ? this : owner, living), 6.0F * scale);
        }
        if (breaksBlocks) {
            // The radius passed is the scale itself, centred on the block holding the hit point.
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(owner == null ? this : owner, BlockPos.containing(at), scale, 0);
        }
        // Discarded at once, so each ball bursts only once.
        discard();
    }

    @Override
    protected float getInertia() {
        return 1.0F;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }
}
