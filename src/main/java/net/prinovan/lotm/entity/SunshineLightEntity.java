/*
 * Follows its owner at a fixed offset and keeps a light block in the block cell it occupies,
 * moving that light as the cell changes and removing it when the entity goes away. The owner comes
 * from init() and is re-resolved from its UUID on every 20th getOwner() call, or whenever the
 * cache is empty. Every 20 ticks, the tick also checks that the owner is alive and still
 * channelling one of two abilities. lastLitPos records the single light block this entity placed
 * or reused. Both the move step and cleanupLightBlock() turn it to air only if it is still a light
 * block.
 */
package net.prinovan.lotm.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.prinovan.lotm.blocks.LOTMLightBlock;
import net.prinovan.lotm.blocks.LOTMLightBlockEntity;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class SunshineLightEntity extends LOTMEntity {
    @Nullable private UUID ownerUUID;
    /**
     * These are added to the owner's position each tick. They are in world axes and ignore the
     * owner's rotation.
     */
    private double offsetX;
    private double offsetY;
    private double offsetZ;
    @Nullable private LivingEntity cachedOwner;
    @Nullable private BlockPos cachedPos;
    /**
     * The light block this entity owns. It is null when the current cell held neither air nor a
     * light block, and then there is nothing to remove.
     */
    @Nullable private BlockPos lastLitPos;

    /**
     * Counts getOwner() calls made while an owner is cached, not ticks.
     */
    private int ownerCheckTimer = 0;

    /**
     * Flag 2 sends the change to clients and 16 skips neighbour shape updates. Flag 1 is absent,
     * so neighbours receive no block update.
     */
    private static final int LIGHT_BLOCK_FLAGS = 2 | 16;

    public SunshineLightEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvisible(true);
    }

    /**
     * Must be called before the first server tick. Without an owner UUID, getOwner() returns null
     * and the entity discards itself at once.
     */
    public void init(LivingEntity owner, double offsetX, double offsetY, double offsetZ) {
        this.ownerUUID   = owner.getUUID();
        this.cachedOwner = owner;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.offsetZ = offsetZ;
    }

    @Override
    protected int defaultSequence() {
        return -1;
    }

    /* ================================================================ */
    /*  Owner resolution – cached, refreshed every 20 ticks             */
    /* ================================================================ */

    @Override
    @Nullable
    public LivingEntity getOwner() {
        // Because || short-circuits, the timer advances only while an owner is cached. An empty
        // cache is resolved again on every call.
        if (cachedOwner == null || (++ownerCheckTimer % 20 == 0)) {
            if (ownerUUID == null || !(this.level() instanceof ServerLevel sl)) return null;
            cachedOwner = BeyonderUtil.getLivingEntityFromUUID(sl, ownerUUID);
        }
        return cachedOwner;
    }

    /* ================================================================ */
    /*  Tick – only runs server-side                                    */
    /* ================================================================ */

    @Override
    public void tick() {
        // super.tick() is not called, so the tick counter is advanced here by hand; the 20-tick
        // channel check depends on it.
        ++this.tickCount;
        if (this.level().isClientSide()) return;

        LivingEntity owner = getOwner();
        if (owner == null) { cleanupLightBlock(); discard(); return; }

        // Every second, check the owner is alive and still channelling Sunshine or Unshadowed Domain.
        if (this.tickCount % 20 == 0) {
            boolean bardChannel = BeyonderUtil.canUseAbility(owner, ItemInit.SUNSHINE.get())
                    && owner.getPersistentData().getBoolean("bardDaytime");
            boolean domainChannel = BeyonderUtil.canUseAbility(owner, ItemInit.UNSHADOWED_DOMAIN.get())
                    && owner.getPersistentData().getBoolean("unshadowedDomainActive");
            // Either channel is enough: Sunshine with bardDaytime set, or Unshadowed Domain with
            // unshadowedDomainActive set. The alive check also waits for this 20-tick boundary.
            if (!owner.isAlive() || (!bardChannel && !domainChannel)) {
            cleanupLightBlock();
            discard();
            return;
        }
        }

        double newX = owner.getX() + offsetX;
        double newY = owner.getY() + offsetY;
        double newZ = owner.getZ() + offsetZ;

        BlockPos newPos = BlockPos.containing(newX, newY, newZ);

        // Staying in the same cell also skips setPos, so the entity's own coordinates update only
        // when the cell changes. cachedPos starts as null, so the first tick always goes on to
        // place a light.
        if (newPos.equals(cachedPos)) {
            if (lastLitPos != null && level().getBlockEntity(lastLitPos) instanceof LOTMLightBlockEntity lightBlock) {
                lightBlock.resetTickCount();
            }
            return;
        }

        setPos(newX, newY, newZ);
        cachedPos = newPos;

        // The equals guard matters after loading, when lastLitPos is restored but cachedPos is
        // not. The entity may then land on its own old light, which must not be erased.
        if (lastLitPos != null && !lastLitPos.equals(newPos)) {
            BlockState old = level().getBlockState(lastLitPos);
            if (old.getBlock() instanceof LOTMLightBlock) {
                level().setBlock(lastLitPos, Blocks.AIR.defaultBlockState(), LIGHT_BLOCK_FLAGS);
            }
        }

        BlockState current = level().getBlockState(newPos);
        // Only air is replaced, so water or any solid block in the cell gets no light. An existing
        // light block is reused rather than replaced.
        if (current.isAir()) {
            level().setBlock(newPos, BlockInit.LOTM_LIGHT_BLOCK.get().defaultBlockState(), LIGHT_BLOCK_FLAGS);
            lastLitPos = newPos;
        } else if (current.getBlock() instanceof LOTMLightBlock) {
            if (level().getBlockEntity(newPos) instanceof LOTMLightBlockEntity lb) {
                lb.resetTickCount();
            }
            lastLitPos = newPos;
        } else {
            // Nothing is owned here, so leaving this cell later removes no block.
            lastLitPos = null;
        }
    }

    private void cleanupLightBlock() {
        if (lastLitPos == null) return;
        // The block type is checked first, so a different block now in that cell is left alone.
        // Clearing lastLitPos makes repeat calls do nothing.
        BlockState bs = level().getBlockState(lastLitPos);
        if (bs.getBlock() instanceof LOTMLightBlock) {
            level().setBlock(lastLitPos, Blocks.AIR.defaultBlockState(), LIGHT_BLOCK_FLAGS);
        }
        lastLitPos = null;
    }

    /* ================================================================ */
    /*  Entity behaviour guards                                         */
    /* ================================================================ */

    // the following methods make it so the entity stays invisible and doesn't collide with anything
    @Override protected void handlePortal()                                                                                        {}
    @Override public void setSharedFlagOnFire(boolean b)                                                                           {}
    @Override public boolean isInWater()                                                                                           { return false; }
    @Override public boolean isInLava()                                                                                            { return false; }
    @Override public boolean isOnFire()                                                                                            { return false; }
    @Override public boolean canSpawnSprintParticle()                                                                              { return false; }
    @Override public boolean isSwimming()                                                                                          { return false; }
    @Override public boolean updateFluidHeightAndDoFluidPushing(TagKey<Fluid> fluidTag, double scale)                              { return false; }
    @Override public boolean isPickable()                                                                                          { return false; }
    @Override public boolean isPushable()                                                                                          { return false; }
    @Override public boolean skipAttackInteraction(@NotNull Entity entity)                                                                { return true;  }
    @Override public boolean isInvisible()                                                                                         { return true;  }
    @Override public boolean isIgnoringBlockTriggers()                                                                             { return true;  }

    /* ================================================================ */
    /*  Data serialization                                              */
    /* ================================================================ */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }
    /**
     * cachedPos is not saved, so after loading the first tick always treats the cell as changed.
     */
    @Override
    protected void readAdditionalSaveData(@NotNull CompoundTag tag) {
        if (tag.hasUUID("ownerUUID")) {
            ownerUUID = tag.getUUID("ownerUUID");
        }
        offsetX = tag.getDouble("offsetX");
        offsetY = tag.getDouble("offsetY");
        offsetZ = tag.getDouble("offsetZ");
        // Only the x key is checked, because addAdditionalSaveData writes the y and z keys
        // together with it.
        if (tag.contains("lastLitX")) {
            lastLitPos = new BlockPos(tag.getInt("lastLitX"), tag.getInt("lastLitY"), tag.getInt("lastLitZ"));
        }
    }
    @Override
    protected void addAdditionalSaveData(@NotNull CompoundTag tag) {
        if (ownerUUID != null) {
            tag.putUUID("ownerUUID", ownerUUID);
        }
        tag.putDouble("offsetX", offsetX);
        tag.putDouble("offsetY", offsetY);
        tag.putDouble("offsetZ", offsetZ);
        if (lastLitPos != null) {
            tag.putInt("lastLitX", lastLitPos.getX());
            tag.putInt("lastLitY", lastLitPos.getY());
            tag.putInt("lastLitZ", lastLitPos.getZ());
        }
    }
    /**
     * Returns null when no owner was set and none was loaded.
     */
    public UUID getOwnerUUID() { return ownerUUID; }
}
