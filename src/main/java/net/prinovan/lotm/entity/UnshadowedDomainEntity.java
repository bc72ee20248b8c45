/*
 * Server-side carrier of a spherical domain whose radius and center are synced to clients as
 * separate float values, independent of the entity's own position. Each server tick checks that
 * the owner is alive, in the same level, and has either of two persistent-data flags set;
 * otherwise the entity discards itself. Nothing is written to or read from save data, so the
 * domain exists only while loaded.
 */
package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;

import org.jetbrains.annotations.NotNull;

/**
 * Invisible carrier of an unshadowed domain sphere. The sphere's center and radius are synced to
 * clients. It is never saved and goes away when the owner's domain is no longer active.
 */
public class UnshadowedDomainEntity extends LOTMEntity {
    /**
     * The default radius is 24 blocks until setRadius is called. Values above 100 make tick move
     * the entity onto its owner.
     */
    private static final EntityDataAccessor<Float> RADIUS =
        SynchedEntityData.defineId(UnshadowedDomainEntity.class, EntityDataSerializers.FLOAT);
    /**
     * The center is stored as three floats, so a double passed to setCenter loses precision, and
     * getters widen it back to double.
     */
    private static final EntityDataAccessor<Float> CENTER_X =
        SynchedEntityData.defineId(UnshadowedDomainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> CENTER_Y =
        SynchedEntityData.defineId(UnshadowedDomainEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> CENTER_Z =
        SynchedEntityData.defineId(UnshadowedDomainEntity.class, EntityDataSerializers.FLOAT);

    /**
     * No physics and no culling, so the domain is not pushed by collisions and the renderer does
     * not drop it by its small bounding box.
     */
    public UnshadowedDomainEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.noCulling = true;
    }

    public UnshadowedDomainEntity(Level level, LivingEntity owner, float radius) {
        this(EntityInit.UNSHADOWED_DOMAIN_ENTITY.get(), level);
        this.setOwner(owner);
        this.setRadius(radius);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 24f);
        builder.define(CENTER_X, 0f);
        builder.define(CENTER_Y, 0f);
        builder.define(CENTER_Z, 0f);
    }

    public float getRadius() {
        return this.entityData.get(RADIUS);
    }

    public void setRadius(float radius) {
        this.entityData.set(RADIUS, radius);
    }

    public void setCenter(double x, double y, double z) {
        this.entityData.set(CENTER_X, (float) x);
        this.entityData.set(CENTER_Y, (float) y);
        this.entityData.set(CENTER_Z, (float) z);
    }

    public double getCenterX() {
        return this.entityData.get(CENTER_X);
    }

    public double getCenterY() {
        return this.entityData.get(CENTER_Y);
    }

    public double getCenterZ() {
        return this.entityData.get(CENTER_Z);
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        // Either flag alone keeps the domain alive; it is discarded only when both are false, or
        // the owner is missing, dead, or in another level.
        LivingEntity owner = this.getOwner();
        if (owner == null || !owner.isAlive() || owner.level() != this.level()
            || (!owner.getPersistentData().getBoolean("unshadowedDomainActive")
                && !owner.getPersistentData().getBoolean("kingdomOfLightActive"))) {
            this.discard();
            return;
        }
        // Only domains with a radius above 100 follow the owner.
        if (this.getRadius() > 100f) {
            this.setPos(owner.getX(), owner.getY(), owner.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        // Padding the culling box by radius plus 8 keeps the whole sphere inside it. For example,
        // a radius of 24 inflates each side by 32 blocks.
        return this.getBoundingBox().inflate(this.getRadius() + 8.0D);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }
}
