/*
 * Physics-free entity that holds one far-end block position, synced to clients and kept in its
 * save data, and stays renderable from any distance. setFarEnd snaps the position to a block, and
 * it is written as a packed long, so reads after a reload return the same block.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.NotNull;

public class DwellingReturnEntity extends LOTMEntity {
    private static final EntityDataAccessor<BlockPos> FAR_END =
            SynchedEntityData.defineId(DwellingReturnEntity.class, EntityDataSerializers.BLOCK_POS);

    public DwellingReturnEntity(EntityType<?> type, Level level) {
        super(type, level);
        // These flags keep the entity from colliding with blocks or falling.
        this.noPhysics = true;
        this.noCulling = true;
        this.setNoGravity(true);
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    @Override
    protected int defaultMaxLife() {
        return 100;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(FAR_END, BlockPos.ZERO);
    }

    public void setFarEnd(Vec3 farEnd) {
        // BlockPos.containing floors each coordinate, so (10.7, 64.2, -3.5) is stored as (10, 64,
        // -4).
        this.entityData.set(FAR_END, BlockPos.containing(farEnd));
    }

    public BlockPos getFarEnd() {
        return this.entityData.get(FAR_END);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return true;
    }

    @Override
    @NotNull
    public AABB getBoundingBoxForCulling() {
        // A fixed 256-block cube centred on the entity, independent of its real size, keeps
        // culling from hiding it.
        return new AABB(this.getX() - 128.0D, this.getY() - 128.0D, this.getZ() - 128.0D,
                this.getX() + 128.0D, this.getY() + 128.0D, this.getZ() + 128.0D);
    }

    @Override
    protected boolean updateInWaterStateAndDoFluidPushing() {
        // Returning false reports the entity as never in water and skips fluid pushing, so
        // currents cannot move it.
        return false;
    }

    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        // Reads the same key that addAdditionalSaveData writes. A tag without that key gives
        // getLong's default of 0.
        this.entityData.set(FAR_END, BlockPos.of(tag.getLong("dwellingReturnFarEnd")));
    }

    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        tag.putLong("dwellingReturnFarEnd", this.getFarEnd().asLong());
    }
}
