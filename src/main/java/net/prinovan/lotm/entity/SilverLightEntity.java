package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.pathway.warrior.SilverKnightBlessings;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A flying blade of silver light, straight along the motion it was given. It cuts the first
 * living thing it meets (not its owner or the owner's allies) for five times its scale and lets
 * the owner's blessings act on it; a light that teleports (the silver rapier) brings its owner to
 * where it struck. A blessing may turn the light into lightning on its first tick.
 */
public class SilverLightEntity extends LOTMProjectile {
    /**
     * Synced so the client sees the flag too. Only the server acts on it, in land.
     */
    private static final EntityDataAccessor<Boolean> SHOULD_TELEPORT = SynchedEntityData.defineId(SilverLightEntity.class, EntityDataSerializers.BOOLEAN);

    public SilverLightEntity(EntityType<? extends SilverLightEntity> type, Level level) {
        super(type, level);
        this.accelerationPower = 0;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultMaxLife() {
        return 100;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SHOULD_TELEPORT, false);
    }

    public boolean getShouldTeleport() {
        return entityData.get(SHOULD_TELEPORT);
    }

    public void setShouldTeleport(boolean shouldTeleport) {
        entityData.set(SHOULD_TELEPORT, shouldTeleport);
    }

    @Override
    public void tick() {
        super.tick();
        // Runs after super.tick and skips a removed light, so a light that expired this tick is
        // never turned into lightning.
        if (!level().isClientSide() && !isRemoved()) {
            SilverKnightBlessings.silverLightToLightning(this);
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        Entity owner = getOwner();
        // Non-living things, the owner and allies return before any effect, so the light passes
        // through them.
        if (!(result.getEntity() instanceof LivingEntity hit) || hit == owner
                || owner instanceof LivingEntity ownerLiving && BeyonderUtil.areAllies(ownerLiving, hit)) {
            return;
        }
        super.onHitEntity(result);
        if (level().isClientSide()) {
            return;
        }
        // A light of scale 2 deals 10 damage. With no owner, the light itself is the source.
        hit.hurt(BeyonderUtil.genericSource(owner == null ? this : owner, hit), 5.0F * BeyonderUtil.getScale(this));
        // Blessings act after the damage and before land discards the light.
        SilverKnightBlessings.silverLightHit(this, hit);
        land(result.getLocation());
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        super.onHitBlock(result);
        if (!level().isClientSide()) {
            land(result.getLocation());
        }
    }

    private void land(Vec3 at) {
        // The owner is moved only within its own level. A light in another dimension just
        // vanishes.
        if (getShouldTeleport() && getOwner() instanceof LivingEntity owner && owner.level() == level()) {
            owner.teleportTo(at.x, at.y, at.z);
        }
        discard();
    }

    @Override
    protected void onHit(HitResult result) {
        // Once discarded, later hits are ignored, so one light never strikes or teleports twice.
        if (!isRemoved()) {
            super.onHit(result);
        }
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
