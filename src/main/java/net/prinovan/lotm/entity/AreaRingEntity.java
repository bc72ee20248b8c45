package net.prinovan.lotm.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * A coloured disc (or sphere) marking an ability's area on the ground. It stands where it was
 * placed, or is drawn on the entity whose id it follows, and fades out over its max life. Like the
 * other LOTM entities it is not saved with the level.
 */
public class AreaRingEntity extends LOTMEntity {
    private static final EntityDataAccessor<Float> RADIUS = SynchedEntityData.defineId(AreaRingEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData.defineId(AreaRingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> ALPHA = SynchedEntityData.defineId(AreaRingEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> FOLLOW_ID = SynchedEntityData.defineId(AreaRingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SPHERE = SynchedEntityData.defineId(AreaRingEntity.class, EntityDataSerializers.BOOLEAN);

    public AreaRingEntity(EntityType<? extends AreaRingEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** A ring lasts 100 ticks unless told otherwise. */
    @Override
    protected int defaultMaxLife() {
        return 100;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIUS, 1.0F);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(ALPHA, 1.0F);
        builder.define(FOLLOW_ID, -1);
        builder.define(SPHERE, false);
    }

    public float getRadius() {
        return entityData.get(RADIUS);
    }

    public void setRadius(float radius) {
        entityData.set(RADIUS, radius);
    }

    /** Colour as 0xRRGGBB. */
    public int getColor() {
        return entityData.get(COLOR);
    }

    public void setColor(int color) {
        entityData.set(COLOR, color);
    }

    public float getAlpha() {
        return entityData.get(ALPHA);
    }

    public void setAlpha(float alpha) {
        entityData.set(ALPHA, alpha);
    }

    /** Id of the entity the ring is drawn on, or -1 for a ring standing on its own. */
    public int getFollowId() {
        return entityData.get(FOLLOW_ID);
    }

    public void setFollowId(int id) {
        entityData.set(FOLLOW_ID, id);
    }

    public boolean isSphere() {
        return entityData.get(SPHERE);
    }

    public void setSphere(boolean sphere) {
        entityData.set(SPHERE, sphere);
    }

    /** How far through its life the ring is, from 0 to 1. */
    public float age(float partialTick) {
        int maxLife = getMaxLife();
        return maxLife <= 0 ? 0 : Math.min(1.0F, (tickCount + partialTick) / maxLife);
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
