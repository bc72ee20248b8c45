/*
 * Growing sphere whose colour, alpha and final radius are synced to clients; growth turns its age
 * into a 0 to 1 fraction for drawing. The time to reach full size is stored as the LOTMEntity max
 * life, so setTimeToMaxSize and setMaxLife change the same value. The setters clamp their inputs,
 * so clients read colour channels of 0 to 255, alpha of 0 to 1 and a non-negative radius.
 */
package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.init.EntityInit;

public class ExpandingSphereEntity extends LOTMEntity {
    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(ExpandingSphereEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> MAX_RADIUS =
            SynchedEntityData.defineId(ExpandingSphereEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> ALPHA =
            SynchedEntityData.defineId(ExpandingSphereEntity.class, EntityDataSerializers.FLOAT);

    public ExpandingSphereEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    public ExpandingSphereEntity(Level level) {
        this(EntityInit.EXPANDING_SPHERE_ENTITY.get(), level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(COLOR, 0xFFFFFF);
        builder.define(MAX_RADIUS, 8.0F);
        builder.define(ALPHA, 0.42F);
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected int defaultMaxLife() {
        return 40;
    }

    public void setColor(int red, int green, int blue) {
        // Each channel is clamped to 0 to 255 and packed as 0xRRGGBB. setColor(300, 128, -5)
        // stores 0xFF8000, and getRed, getGreen and getBlue shift and mask it back to 255, 128 and
        // 0.
        this.entityData.set(COLOR, Mth.clamp(red, 0, 255) << 16 | Mth.clamp(green, 0, 255) << 8 | Mth.clamp(blue, 0, 255));
    }

    public int getRed() {
        return (this.entityData.get(COLOR) >> 16) & 0xFF;
    }

    public int getGreen() {
        return (this.entityData.get(COLOR) >> 8) & 0xFF;
    }

    public int getBlue() {
        return this.entityData.get(COLOR) & 0xFF;
    }

    public void setAlpha(float alpha) {
        this.entityData.set(ALPHA, Mth.clamp(alpha, 0.0F, 1.0F));
    }

    public float getAlpha() {
        return this.entityData.get(ALPHA);
    }

    public void setMaxRadius(float maxRadius) {
        // Negative radii become 0.
        this.entityData.set(MAX_RADIUS, Math.max(0.0F, maxRadius));
    }

    public float getMaxRadius() {
        return this.entityData.get(MAX_RADIUS);
    }

    public void setTimeToMaxSize(int ticks) {
        // Kept at 1 tick or more so that growth never divides by zero.
        this.setMaxLife(Math.max(1, ticks));
    }

    public int getTimeToMaxSize() {
        // Clamped again on read because the max life can also be set directly without this floor.
        return Math.max(1, this.getMaxLife());
    }

    public float growth(float partialTick) {
        // The partial tick smooths growth between ticks. With 40 ticks to full size, tickCount 10
        // and partialTick 0.5 give 10.5 / 40 = 0.2625, and from tick 40 onward the result stays at
        // 1.
        return Mth.clamp((this.tickCount + partialTick) / (float) this.getTimeToMaxSize(), 0.0F, 1.0F);
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Inflating by the full radius plus 4 blocks covers the sphere even at its largest size.
        return this.getBoundingBox().inflate(this.getMaxRadius() + 4.0D);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double dist) {
        return true;
    }

    @Override
    public boolean shouldRender(double x, double y, double z) {
        return true;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    /**
     * Nothing is written or read here, so these methods do not store colour, alpha or radius.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
