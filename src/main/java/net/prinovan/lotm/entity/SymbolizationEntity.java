package net.prinovan.lotm.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.NotNull;

/**
 * A short-lived, non-physical symbol flare that renders at the spot it was spawned
 * and removes itself after {@link #MAX_LIFE} ticks.
 *
 * <p>The {@link #SIZE} value is synced to every tracking client so the renderer can
 * scale the flare.</p>
 */
public class SymbolizationEntity extends LOTMEntity {

    /** In-game ticks before the entity removes itself (1 full second). */
    public static final int MAX_LIFE = 20;
    /** Number of symbol glyphs the renderer cycles through (1..GLYPH_COUNT); one changes per tick. */
    public static final int GLYPH_COUNT = 10;

    /**
     * Synced so clients can scale the flare.
     */
    private static final EntityDataAccessor<Float> SIZE =
        SynchedEntityData.defineId(SymbolizationEntity.class, EntityDataSerializers.FLOAT);

    private int life;

    public SymbolizationEntity(EntityType<?> entityType, Level level) {
        super(entityType, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        // Don't frustum-cull this entity — the glyph flare can easily extend beyond the
        // entity's own tiny bounding box, so it would otherwise vanish whenever that point is
        // off-screen. We also pad getBoundingBoxForCulling() as a belt-and-braces measure.
        this.noCulling = true;
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SIZE, 1.0F);
    }

    /** Flare size multiplier, synced to clients. */
    public float getSize() {
        return this.entityData.get(SIZE);
    }

    public void setSize(float size) {
        this.entityData.set(SIZE, size);
    }

    public int getLife() {
        return this.life;
    }

    /** Glyph (1..GLYPH_COUNT) to render this tick — loops so the symbol keeps flickering. */
    public int getGlyphIndex() {
        // Cycles 1 to 10. For example, life 0 gives glyph 1, life 9 gives 10, and life 10 gives 1
        // again.
        return (this.life % GLYPH_COUNT) + 1;
    }

    /** 0 at spawn -> 1 at despawn (partial-tick smoothed). */
    public float getLifeRatio(float partialTick) {
        // Clamped to 1, so a frame rendered after the last tick but before removal does not
        // overshoot.
        return Math.min(1.0F, (this.life + partialTick) / (float) MAX_LIFE);
    }

    /**
     * super.tick() is skipped, so the entity never moves. The old position is kept equal to the
     * current one to prevent render interpolation drift.
     */
    @Override
    public void tick() {
        // Stay anchored to the origin block (no gravity / no physics) and just count down.
        this.xOld = this.getX();
        this.yOld = this.getY();
        this.zOld = this.getZ();
        this.life++;
        // life increments on both sides, but only the server discards. The client copy goes when
        // removal syncs.
        if (!this.level().isClientSide() && this.life >= MAX_LIFE) {
            this.discard();
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Always render, regardless of distance.
        return true;
    }

    @Override
    @NotNull
    public AABB getBoundingBoxForCulling() {
        // Large padded box so the frustum never culls the flare while it's within view of its origin.
        return new AABB(getX() - 8, getY() - 8, getZ() - 8, getX() + 8, getY() + 8, getZ() + 8);
    }

    @Override
    protected boolean updateInWaterStateAndDoFluidPushing() {
        return false;
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // A missing Size keeps the default of 1.0. A missing Life reads as 0, giving a fresh 20
        // ticks.
        if (compound.contains("Size")) {
            setSize(compound.getFloat("Size"));
        }
        this.life = compound.getInt("Life");
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        compound.putFloat("Size", getSize());
        compound.putInt("Life", this.life);
    }
}
