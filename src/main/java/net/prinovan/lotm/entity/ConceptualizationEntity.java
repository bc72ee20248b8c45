/*
 * Keeps a short-lived entity with synced color, size, cube flag and drift gain. Each tick it moves
 * by its own velocity, ignoring physics and gravity, and the server removes it after MAX_LIFE
 * ticks. The velocity is multiplied by the gain on every tick that it moves, so a gain below 1
 * slows it over time. The tick counter drives getLifeRatio, a 0-to-1 progress value that takes a
 * partial tick. It is never culled by distance and uses a fixed box for culling. Color, size and
 * life are saved, while cube and gain are not.
 */
package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class ConceptualizationEntity extends LOTMEntity {

    public static final int MAX_LIFE = 20;

    private static final EntityDataAccessor<Integer> COLOR =
            SynchedEntityData.defineId(ConceptualizationEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> SIZE =
            SynchedEntityData.defineId(ConceptualizationEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Boolean> CUBE =
            SynchedEntityData.defineId(ConceptualizationEntity.class, EntityDataSerializers.BOOLEAN);
    // Per-tick multiplier applied to the drift velocity. 1.0 leaves it
    // unchanged.
    private static final EntityDataAccessor<Float> GAIN =
            SynchedEntityData.defineId(ConceptualizationEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Ticks lived, counted on both sides; only the server acts on it.
     */
    private int life;
    public ConceptualizationEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.noCulling = true;
    }
    @Override protected int defaultSequence() { return -1; }
    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Defaults: white, size 1.5, not a cube, and gain 1.0, which leaves the drift unchanged.
        builder.define(COLOR, 0xFFFFFF);
        builder.define(SIZE, 1.5F);
        builder.define(CUBE, false);
        builder.define(GAIN, 1.0F);
    }

    public float getGain() { return this.entityData.get(GAIN); }
    /**
     * Negative gains are clamped to 0, which stops the drift after one more tick of movement.
     */
    public void setGain(float gain) { this.entityData.set(GAIN, Math.max(0.0F, gain)); }
    public boolean isCube() { return this.entityData.get(CUBE); }
    public void setCube(boolean cube) { this.entityData.set(CUBE, cube); }
    public int getColor() { return this.entityData.get(COLOR); }
    public void setColor(int color) { this.entityData.set(COLOR, color); }
    public float getSize() { return this.entityData.get(SIZE); }
    public void setSize(float size) { this.entityData.set(SIZE, size); }
    public int getLife() { return life; }
    public float getLifeRatio(float partialTick) {
        // Capped at 1; e.g. life 10 with partial tick 0.5 gives 10.5 / 20 = 0.525.
        return Math.min(1.0F, (life + partialTick) / (float) MAX_LIFE);
    }
    @Override
    public void tick() {
        // The old position is saved before moving, so the motion from this tick can be
        // interpolated.
        this.xOld = this.getX();
        this.yOld = this.getY();
        this.zOld = this.getZ();
        Vec3 drift = this.getDeltaMovement();
        // Velocities with a squared length of 1e-9 or less count as stopped: the entity neither
        // moves nor has its velocity scaled.
        if (drift.lengthSqr() > 1.0E-9) {
            this.setPos(this.getX() + drift.x, this.getY() + drift.y, this.getZ() + drift.z);
            float gain = this.getGain();
            // The decay compounds; e.g. gain 0.9 from speed 1.0 gives 0.9, then 0.81, then 0.729.
            if (gain != 1.0F) this.setDeltaMovement(drift.scale(gain));
        }
        this.life++;
        // Only the server discards the entity, which happens on the tick where life reaches 20.
        if (!this.level().isClientSide() && this.life >= MAX_LIFE) {
            this.discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) { return true; }
    @Override @NotNull public AABB getBoundingBoxForCulling() {
        // A 16-block cube centred on the entity, regardless of size.
        return new AABB(getX() - 8, getY() - 8, getZ() - 8, getX() + 8, getY() + 8, getZ() + 8);
    }
    @Override protected boolean updateInWaterStateAndDoFluidPushing() { return false; }
    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        if (compound.contains("Color")) setColor(compound.getInt("Color"));
        if (compound.contains("Size")) setSize(compound.getFloat("Size"));
        // Missing life reads as 0, so a saved entity without the key restarts its full lifetime.
        life = compound.getInt("Life");
    }
    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        compound.putInt("Color", getColor());
        compound.putFloat("Size", getSize());
        compound.putInt("Life", life);
    }
}
