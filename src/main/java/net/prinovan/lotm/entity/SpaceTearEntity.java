package net.prinovan.lotm.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A rift torn in space. It hangs where it was opened for its max life; every ten ticks whatever
 * living thing is within one and a half times its scale (but its owner and the owner's allies)
 * is torn for twice its scale, and a rift that destroys blocks tears away the blocks within its
 * scale.
 */
public class SpaceTearEntity extends LOTMProjectile {
    private boolean destroyBlocks = true;

    public SpaceTearEntity(EntityType<? extends SpaceTearEntity> type, Level level) {
        super(type, level);
        this.accelerationPower = 0;
        // With no physics it never collides with blocks, so it stays where it was opened.
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 200;
    }

    public void setDestroyBlocks(boolean destroyBlocks) {
        this.destroyBlocks = destroyBlocks;
    }

    @Override
    public void tick() {
        // Motion is cleared before each tick, so the rift never drifts whatever motion it was
        // given.
        setDeltaMovement(Vec3.ZERO);
        super.tick();
        // Pulses when tickCount reaches 10, 20 and so on. Over the default life of 200 ticks, that
        // is up to 20 pulses.
        if (level().isClientSide() || isRemoved() || tickCount % 10 != 0) {
            return;
        }
        float scale = BeyonderUtil.getScale(this);
        Entity owner = getOwner();
        LivingEntity ownerLiving = owner instanceof LivingEntity living ? living : null;
        // At scale 2 the rift reaches 3 blocks and deals 4 damage per pulse.
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, scale * 1.5)) {
            // Creative-mode entities are never torn.
            if (living == owner || ownerLiving != null && BeyonderUtil.areAllies(ownerLiving, living) || BeyonderUtil.isCreative(living)) {
                continue;
            }
            living.hurt(BeyonderUtil.magicSource(owner == null ? this : owner, living), 2.0F * scale);
        }
        if (destroyBlocks) {
            // With no owner, the rift itself is passed as the owner to spare.
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(owner == null ? this : owner, blockPosition(), scale, 0);
        }
    }

    @Override
    protected void onHit(HitResult result) {
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
