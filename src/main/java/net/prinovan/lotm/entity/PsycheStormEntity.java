/*
 * A short-lived projectile that hits the first living target that is neither its owner nor the
 * owner's ally with mental damage and confusion, then removes itself. On the server, hits come
 * from two paths: tick scans living entities within 1 block, and the collision callback
 * onHitEntity handles direct impacts. Both paths apply the same owner and ally check, call
 * applyMentalHit and then discard the projectile. Damage is a synced float that the caller sets
 * after construction; hitting a block only discards the projectile.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.SpamClass;

import org.jetbrains.annotations.NotNull;

public class PsycheStormEntity extends LOTMProjectile {

    /**
     * Synced integer that is only stored and exposed through getGlyph and setGlyph; nothing in
     * this class reads it for behaviour.
     */
    private static final EntityDataAccessor<Integer> GLYPH =
            SynchedEntityData.defineId(PsycheStormEntity.class, EntityDataSerializers.INT);

    /**
     * Synced base damage, defaulting to 0, so a storm whose damage was never set deals no mental
     * damage and applies confusion for 0 ticks.
     */
    private static final EntityDataAccessor<Float> DAMAGE =
            SynchedEntityData.defineId(PsycheStormEntity.class, EntityDataSerializers.FLOAT);

    public PsycheStormEntity(EntityType<? extends PsycheStormEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the registered entity type and records the shooter as owner; tick and the hit callbacks
     * need that owner and do nothing to targets without a living one.
     */
    public PsycheStormEntity(Level level, LivingEntity shooter) {
        super(EntityInit.PSYCHE_STORM_ENTITY.get(), level);
        setOwner(shooter);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(GLYPH, 0);
        builder.define(DAMAGE, 0f);
    }

    public int getGlyph() {
        return entityData.get(GLYPH);
    }

    public void setGlyph(int g) {
        entityData.set(GLYPH, g);
    }

    public float getDamage() {
        return entityData.get(DAMAGE);
    }

    public void setDamage(float d) {
        entityData.set(DAMAGE, d);
    }

    @Override
    protected int defaultSequence() {
        return 6;
    }

    @Override
    protected int defaultMaxLife() {
        return 35;
    }

    @Override
    protected AABB interactionBounds() {
        return getBoundingBox().inflate(1.0);
    }

    @Override
    public void tick() {
        super.tick();

        // Hit logic runs only on the server; a projectile already removed this tick must not hit
        // again.
        if (level().isClientSide() || isRemoved()) return;

        // Without a living owner there is no one to attribute damage to or to check alliances
        // against, so the scan is skipped.
        if (!(getOwner() instanceof LivingEntity owner)) return;

        for (LivingEntity target : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 1.0)) {
            // Stops the scan once this projectile has been removed.
            if (isRemoved()) return;

            // Takes the first qualifying entity in the order returned by getEntitiesNearby; at
            // most one target is hit per projectile.
            if (target != owner && !BeyonderUtil.areAllies(target, owner)) {
                applyMentalHit(owner, target);
                discard();
                return;
            }
        }
    }

    /**
     * Mental damage is one tenth of the stored damage, and confusion lasts four ticks per point of
     * damage. For example, damage 20 gives 2 mental damage and 80 ticks of confusion at amplifier
     * 1.
     */
    private void applyMentalHit(LivingEntity owner, LivingEntity target) {
        float damage = getDamage();

        BeyonderUtil.applyMentalDamage(owner, target, damage / 10f);

        BeyonderUtil.applyMobEffect(target, MobEffects.CONFUSION, (int)(damage * 4.0f), 1, false, false);

        // Clear hurt cooldown so later hits are not ignored
        target.invulnerableTime = 0;

        // Send message if target is a player
        if (target instanceof Player player) {
            SpamClass.sendMonsterMessage(player);
        }
    }

    /**
     * Velocity multiplier handed to the base projectile; 0.95 keeps most speed each step, and
     * isNoGravity below means it does not fall.
     */
    @Override
    protected float getInertia() {
        return 0.95f;
    }

    @Override
    public boolean isNoGravity() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    /**
     * Returns the mod's null particle, so the flight leaves no visible trail.
     */
    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    /**
     * Excludes the owner and the owner's allies before the base collision test, matching the
     * filter used in tick and onHitEntity.
     */
    @Override
    protected boolean canHitEntity(@NotNull Entity entity) {
        if (entity == getOwner()) return false;

        if (entity instanceof LivingEntity living && getOwner() instanceof LivingEntity owner) {
            if (BeyonderUtil.areAllies(living, owner)) return false;
        }

        return super.canHitEntity(entity);
    }

    @Override
    protected void onHitEntity(@NotNull EntityHitResult result) {
        // Damage and removal are decided only on the server.
        if (level().isClientSide()) return;

        if (result.getEntity() instanceof LivingEntity target && getOwner() instanceof LivingEntity owner) {
            if (target != owner && !BeyonderUtil.areAllies(target, owner)) {
                applyMentalHit(owner, target);
            }
        }

        // Discards even when the collided entity is the owner, an ally or not living.
        discard();
    }

    @Override
    protected void onHitBlock(@NotNull BlockHitResult result) {
        if (!level().isClientSide()) discard();
    }
}
