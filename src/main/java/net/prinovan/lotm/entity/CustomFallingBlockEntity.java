/*
 * Runs a block as a moving, server-ticked entity that falls under gravity and, on landing, places
 * its block state into the world, breaks into an item drop or just disappears. The logic tracks
 * vanilla falling-block behaviour, with one addition: each server tick it checks whether the block
 * was thrown and hits a nearby living entity. fall() lifts a real block out of the world, and
 * copy() spawns a look-alike that leaves the block in place. The state lives in blockState, time,
 * dropItem, cancelDrop and blockData, which are saved to NBT. The spawn packet sends the block to
 * clients as a numeric state id. causeFallDamage can swap blockState or set cancelDrop, and tick
 * reads both when the block lands.
 */
package net.prinovan.lotm.entity;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.CrashReportCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.DirectionalPlaceContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ConcretePowderBlock;
import net.minecraft.world.level.block.Fallable;
import net.minecraft.world.level.block.FallingBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.slf4j.Logger;

public class CustomFallingBlockEntity extends FallingBlockEntity {
    private static final Logger LOGGER = com.mojang.logging.LogUtils.getLogger();
    /**
     * Sand is only a fallback. The constructor, NBT loading or the spawn packet replace it, and an
     * air state makes tick discard the entity.
     */
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    /**
     * Ticks since spawn, also restored from NBT. tick uses it for the 100-tick and 600-tick
     * airborne timeouts.
     */
    public int time;
    /**
     * Gates the item drop, together with the doEntityDrops game rule, on the timeout and
     * failed-placement paths. The cancelDrop path never consults it.
     */
    public boolean dropItem = true;
    /**
     * When true, landing discards the entity without placing anything. disableDrop sets it, and so
     * does causeFallDamage when an anvil breaks apart.
     */
    private boolean cancelDrop;
    /**
     * Only when true does causeFallDamage hurt anything. setHurtsEntities or loaded NBT turn it
     * on.
     */
    private boolean hurtEntities;
    private int fallDamageMax = 40;
    /**
     * Starts at zero, so the computed fall damage is 0 until setHurtsEntities supplies a rate.
     */
    private float fallDamagePerDistance;
    @Nullable
    public CompoundTag blockData;

    /**
     * Factory constructor used by the entity type. It keeps the sand default until NBT or a packet
     * fills in the real state.
     */
    public CustomFallingBlockEntity(EntityType<? extends CustomFallingBlockEntity> entityType, Level level) {
        super((EntityType<? extends FallingBlockEntity>) entityType, level);
    }

    /**
     * Setting xo/yo/zo to the spawn point makes the first tick's concrete-powder ray trace start
     * where the block actually was. blocksBuilding stops blocks being placed inside the entity.
     */
    private CustomFallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityInit.CUSTOM_FALLING_BLOCK_ENTITY.get(), level);
        this.blockState = state;
        this.blocksBuilding = true;
        this.setPos(x, y, z);
        this.setDeltaMovement(Vec3.ZERO);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.setStartPos(this.blockPosition());
    }

    /**
     * X and z are offset by 0.5 to centre the entity on the block column, while y stays at the
     * block's bottom face. Waterlogging is cleared so the fluid is not carried along.
     */
    public static CustomFallingBlockEntity fall(Level level, BlockPos pos, BlockState state) {
        CustomFallingBlockEntity fallingblockentity = new CustomFallingBlockEntity(level,
                (double) pos.getX() + 0.5D, (double) pos.getY(),
                (double) pos.getZ() + 0.5D,
                state.hasProperty(BlockStateProperties.WATERLOGGED) ? state.setValue(BlockStateProperties.WATERLOGGED, Boolean.valueOf(false)) : state);
        // Replaces the block with whatever its fluid state leaves behind, so water stays if the
        // block was waterlogged. Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, state.getFluidState().createLegacyBlock(), 3);
        level.addFreshEntity(fallingblockentity);
        return fallingblockentity;
    }

    /**
     * Like fall(), but the block at pos is left in place: the entity is only a copy of the state.
     * A copy never places or drops its block, so it cannot duplicate the block it copies.
     */
    public static CustomFallingBlockEntity copy(ServerLevel level, BlockPos pos, BlockState state) {
        CustomFallingBlockEntity copy = new CustomFallingBlockEntity(level,
                (double) pos.getX() + 0.5D, (double) pos.getY(),
                (double) pos.getZ() + 0.5D,
                state.hasProperty(BlockStateProperties.WATERLOGGED) ? state.setValue(BlockStateProperties.WATERLOGGED, Boolean.valueOf(false)) : state);
        // Both flags are needed. dropItem blocks the item on timeout, while disableDrop sends
        // landing down the discard-only branch.
        copy.dropItem = false;
        copy.disableDrop();
        level.addFreshEntity(copy);
        return copy;
    }

    /**
     * Returning false makes player attacks ignore the entity.
     */
    public boolean isAttackable() {
        return false;
    }

    public void setStartPos(BlockPos startPos) {
        this.entityData.set(DATA_START_POS, startPos);
    }

    public BlockPos getStartPos() {
        return this.entityData.get(DATA_START_POS);
    }

    /**
     * NONE suppresses step sounds and movement game events while the block moves.
     */
    protected Entity.MovementEmission getMovementEmission() {
        return Entity.MovementEmission.NONE;
    }

    /**
     * The start-position slot must be registered here before setStartPos can write to it.
     */
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_START_POS, BlockPos.ZERO);
    }

    public boolean isPickable() {
        // Ray-cast picking can target the block until it is removed.
        return !this.isRemoved();
    }

    public void tick() {
        // An air block has nothing to place or drop, so the entity removes itself at once.
        if (this.blockState.isAir()) {
            this.discard();
        } else {
            Block block = this.blockState.getBlock();
            ++this.time;
            if (!this.isNoGravity()) {
                // Gravity adds -0.04 to vertical speed each tick unless no-gravity is set.
                this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.04D, 0.0D));
            }

            this.move(MoverType.SELF, this.getDeltaMovement());
            // Clients only move the entity. Placing, dropping and damage are all decided on the
            // server.
            if (!this.level().isClientSide) {
                BlockPos blockpos = this.blockPosition();
                boolean flag = this.blockState.getBlock() instanceof ConcretePowderBlock;
                // flag1 means this is concrete powder that can harden from the fluid at its
                // current position.
                boolean flag1 = flag && this.blockState.canBeHydrated(this.level(), blockpos, this.level().getFluidState(blockpos), blockpos);
                double d0 = this.getDeltaMovement().lengthSqr();
                // A squared speed above 1 means more than one block per tick. The ray trace from
                // the previous position catches a water source the powder skipped over, and that
                // hit position becomes the landing spot.
                if (flag && d0 > 1.0D) {
                    BlockHitResult blockhitresult = this.level().clip(new ClipContext(new Vec3(this.xo, this.yo, this.zo), this.position(), ClipContext.Block.COLLIDER, ClipContext.Fluid.SOURCE_ONLY, this));
                    if (blockhitresult.getType() != HitResult.Type.MISS && this.blockState.canBeHydrated(this.level(), blockpos, this.level().getFluidState(blockhitresult.getBlockPos()), blockhitresult.getBlockPos())) {
                        blockpos = blockhitresult.getBlockPos();
                        flag1 = true;
                    }
                }

                if (!this.onGround() && !flag1) {
                    // While airborne the entity times out after 100 ticks if it is below or at the
                    // minimum build height or above the maximum build height, and after 600 ticks
                    // anywhere.
                    if (!this.level().isClientSide && (this.time > 100 && (blockpos.getY() <= this.level().getMinBuildHeight() || blockpos.getY() > this.level().getMaxBuildHeight()) || this.time > 600)) {
                        if (this.dropItem && this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
                            this.spawnAtLocation(block);
                        }

                        this.discard();
                    }
                } else {
                    BlockState blockstate = this.level().getBlockState(blockpos);
                    // A bounce keeps 70% of horizontal speed and reverses and halves vertical
                    // speed, so a vertical speed of -0.6 becomes 0.3.
                    this.setDeltaMovement(this.getDeltaMovement().multiply(0.7D, -0.5D, 0.7D));
                    // If a piston is moving the target block, nothing is decided this tick and the
                    // entity tries again later.
                    if (!blockstate.is(Blocks.MOVING_PISTON)) {
                        if (this.cancelDrop) {
                            this.discard();
                            this.callOnBrokenAfterFall(block, blockpos);
                        } else {
                            // flag2 says the landing spot is replaceable, and flag3 says the space
                            // below is free, so the block would keep falling unless it is
                            // hydrating powder. The block is placed only if it can also survive
                            // there.
                            boolean flag2 = blockstate.canBeReplaced(new DirectionalPlaceContext(this.level(), blockpos, Direction.DOWN, ItemStack.EMPTY, Direction.UP));
                            boolean flag3 = FallingBlock.isFree(this.level().getBlockState(blockpos.below())) && (!flag || !flag1);
                            boolean flag4 = this.blockState.canSurvive(this.level(), blockpos) && !flag3;
                            if (flag2 && flag4) {
                                // The block becomes waterlogged again when it lands in water,
                                // which undoes the clearing done when it started to fall.
                                if (this.blockState.hasProperty(BlockStateProperties.WATERLOGGED) && this.level().getFluidState(blockpos).getType() == Fluids.WATER) {
                                    this.blockState = this.blockState.setValue(BlockStateProperties.WATERLOGGED, true);
                                }

                                // setBlock can refuse placement. The block then breaks into an
                                // item, but only if drops are allowed.
                                if (!this.level().setBlock(blockpos, this.blockState, 3)) {
                                    if (this.dropItem && this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
                                        this.discard();
                                        this.callOnBrokenAfterFall(block, blockpos);
                                        this.spawnAtLocation(block);
                                    }
                                } else {
                                    ((ServerLevel)this.level()).getChunkSource().chunkMap.broadcast(this, new ClientboundBlockUpdatePacket(blockpos, this.level().getBlockState(blockpos)));
                                    this.discard();
                                    // Fallable blocks react to landing here, for example an
                                    // anvil's landing sound.
                                    if (block instanceof Fallable) {
                                        Fallable fallable = (Fallable)block;
                                        fallable.onLand(this.level(), blockpos, this.blockState, blockstate, this);
                                    }

                                    // Starts from the block entity's current save and overwrites
                                    // only the keys present in blockData. Other fields keep their
                                    // freshly placed values.
                                    if (this.blockData != null && this.blockState.hasBlockEntity()) {
                                        BlockEntity blockentity = this.level().getBlockEntity(blockpos);
                                        if (blockentity != null) {
                                            CompoundTag compoundtag = blockentity.saveWithoutMetadata(this.level().registryAccess());

                                            for (String s : this.blockData.getAllKeys()) {
                                                compoundtag.put(s, this.blockData.get(s).copy());
                                            }

                                            try {
                                                // Malformed merged data is swallowed, so a bad tag
                                                // cannot stop the tick. setChanged still marks the
                                                // block entity for saving.
                                                blockentity.loadWithComponents(compoundtag, this.level().registryAccess());
                                            } catch (Exception exception) {
                                                // invalid block entity data is ignored
                                            }

                                            blockentity.setChanged();
                                        }
                                    }
                                }
                            } else {
                                // The block cannot stay here, so the entity breaks, dropping an
                                // item only when dropItem and the game rule allow it.
                                this.discard();
                                if (this.dropItem && this.level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS)) {
                                    this.callOnBrokenAfterFall(block, blockpos);
                                    this.spawnAtLocation(block);
                                }
                            }
                        }
                    }
                }
                // Runs after the landing logic on every server tick, so a thrown block can still
                // hit someone on the tick it lands.
                damageWhenThrow();
            }
            // A 2% drag is applied on every side, client and server, each tick.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.98D));
        }
    }

    /**
     * Does nothing unless the persistent tag hasBeenThrow is set. Damage is 100 minus 15 per
     * sequenceThrower, so a value of 4 gives 40. Only the first living entity found within one
     * block of the bounding box is hurt, and the thrower is never hurt. Credit goes to the thrower
     * if it can be found, otherwise to this entity. The block then shows break effects and is
     * discarded.
     */
    public void damageWhenThrow() {
        CompoundTag tag = this.getPersistentData();
        if (!tag.getBoolean("hasBeenThrow")) {
            return;
        }
        LivingEntity blockThrowerEntityCheck = null;
        if (tag.contains("blockThrowerUUID")) {
            blockThrowerEntityCheck = BeyonderUtil.getLivingEntityFromUUID(this.level(), tag.getUUID("blockThrowerUUID"));
        }
        int sequenceThrower = tag.getInt("sequenceThrower");
        int damage = 100 - (sequenceThrower * 15);
        AABB aabb = this.getBoundingBox().inflate(1.0);
        List<Entity> entities = this.level().getEntities(this, aabb, (entity) -> entity != this);
        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                if (livingEntity == blockThrowerEntityCheck)
                    continue;
                livingEntity.hurt(BeyonderUtil.fallingBlockSource(Objects.requireNonNullElse(blockThrowerEntityCheck, this), livingEntity), damage);
                spawnBlockBreakParticles(this.level(), this.blockPosition(), blockState);
                playBlockBreakSound(this.level(), this.blockPosition(), blockState);
                this.discard();
                break;
            }
        }
    }

    public static void spawnBlockBreakParticles(Level level, BlockPos pos, BlockState blockState) {
        if (level == null || pos == null || blockState == null) return;
        // The state's numeric id is passed as event data, so clients draw break particles for this
        // exact block.
        int blockId = Block.getId(blockState);
        level.levelEvent(2001, pos, blockId);
    }

    public static void playBlockBreakSound(Level level, BlockPos pos, BlockState blockState) {
        // Null inputs are ignored silently, with no effect.
        if (level == null || pos == null || blockState == null) return;
        SoundType soundType = blockState.getSoundType();
        // Passing a null player means every nearby player hears it. Volume is averaged with 1 and
        // pitch is lowered: volume 1.0 stays 1.0, and pitch 1.0 becomes 0.8.
        level.playSound(null, pos, soundType.getBreakSound(), SoundSource.BLOCKS,
                (soundType.getVolume() + 1.0F) / 2.0F,
                soundType.getPitch() * 0.8F);
    }

    public void callOnBrokenAfterFall(Block block, BlockPos pos) {
        // Only Fallable blocks have a break-after-fall hook. Any other block does nothing here.
        if (block instanceof Fallable) {
            ((Fallable)block).onBrokenAfterFall(this.level(), pos, this);
        }

    }

    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        if (!this.hurtEntities) {
            return false;
        } else {
            // Counts the first block of the fall as free, so a 5.5-block fall gives i = ceil(4.5)
            // = 5.
            int i = Mth.ceil(fallDistance - 1.0F);
            if (i < 0) {
                return false;
            } else {
                Predicate<Entity> predicate = EntitySelector.NO_CREATIVE_OR_SPECTATOR.and(EntitySelector.LIVING_ENTITY_STILL_ALIVE);
                Block block = this.blockState.getBlock();
                DamageSource damagesource1;
                if (block instanceof Fallable) {
                    Fallable fallable = (Fallable)block;
                    damagesource1 = fallable.getFallDamageSource(this);
                } else {
                    damagesource1 = this.damageSources().fallingBlock(this);
                }

                // Damage is floor(i × rate) capped at fallDamageMax. With i = 5 and a rate of 2
                // that is 10. A rate of 20 would give 100, cut to the cap of 40.
                float f = (float)Math.min(Mth.floor((float)i * this.fallDamagePerDistance), this.fallDamageMax);
                // Hurts every living, non-creative, non-spectator entity in the block's own
                // bounding box.
                this.level().getEntities(this, this.getBoundingBox(), predicate).forEach((hitEntity) -> {
                    hitEntity.hurt(damagesource1, f);
                });
                boolean flag = this.blockState.is(BlockTags.ANVIL);
                // An anvil's chance to degrade grows with the fall: 0.05 + 0.05 × 5 = 0.30 for i =
                // 5. A null result from AnvilBlock.damage means no further stage, so the anvil is
                // not placed.
                if (flag && f > 0.0F && this.random.nextFloat() < 0.05F + (float)i * 0.05F) {
                    BlockState blockstate = AnvilBlock.damage(this.blockState);
                    if (blockstate == null) {
                        this.cancelDrop = true;
                    } else {
                        this.blockState = blockstate;
                    }
                }

                // Every path returns false.
                return false;
            }
        }
    }

    protected void addAdditionalSaveData(CompoundTag compound) {
        // The keys written here must match the ones readAdditionalSaveData reads. TileEntityData
        // is written only when block data exists.
        compound.put("BlockState", NbtUtils.writeBlockState(this.blockState));
        compound.putInt("Time", this.time);
        compound.putBoolean("DropItem", this.dropItem);
        compound.putBoolean("HurtEntities", this.hurtEntities);
        compound.putFloat("FallHurtAmount", this.fallDamagePerDistance);
        compound.putInt("FallHurtMax", this.fallDamageMax);
        if (this.blockData != null) {
            compound.put("TileEntityData", this.blockData);
        }

        compound.putBoolean("CancelDrop", this.cancelDrop);
    }

    protected void readAdditionalSaveData(CompoundTag compound) {
        this.blockState = NbtUtils.readBlockState(this.level().holderLookup(Registries.BLOCK), compound.getCompound("BlockState"));
        this.time = compound.getInt("Time");
        // Type 99 accepts any numeric NBT tag. Without the key, anvils still hurt entities by
        // default but keep the current damage settings.
        if (compound.contains("HurtEntities", 99)) {
            this.hurtEntities = compound.getBoolean("HurtEntities");
            this.fallDamagePerDistance = compound.getFloat("FallHurtAmount");
            this.fallDamageMax = compound.getInt("FallHurtMax");
        } else if (this.blockState.is(BlockTags.ANVIL)) {
            this.hurtEntities = true;
        }

        if (compound.contains("DropItem", 99)) {
            this.dropItem = compound.getBoolean("DropItem");
        }

        // Type 10 means the tag must be a compound to be adopted.
        if (compound.contains("TileEntityData", 10)) {
            this.blockData = compound.getCompound("TileEntityData");
        }

        this.cancelDrop = compound.getBoolean("CancelDrop");
        if (this.blockState.isAir()) {
            // An air state from bad data is replaced with sand, so the loaded entity is not
            // discarded on its first tick.
            this.blockState = Blocks.SAND.defaultBlockState();
        }

    }

    /**
     * Turns on fall damage with the given rate per block and cap, for use in causeFallDamage.
     */
    public void setHurtsEntities(float fallDamagePerDistance, int fallDamageMax) {
        this.hurtEntities = true;
        this.fallDamagePerDistance = fallDamagePerDistance;
        this.fallDamageMax = fallDamageMax;
    }

    public void disableDrop() {
        this.cancelDrop = true;
    }

    public boolean onlyOpCanSetNbt() {
        // Only operators may apply NBT to this entity, for example through spawn eggs carrying
        // entity data.
        return true;
    }

    public void fillCrashReportCategory(CrashReportCategory category) {
        super.fillCrashReportCategory(category);
        // Records the carried block state in crash reports to help identify which entity failed.
        category.setDetail("Immitating BlockState", this.blockState.toString());
    }

    public BlockState getBlockState() {
        return this.blockState;
    }

    protected Component getTypeName() {
        return Component.translatable("entity.minecraft.falling_block_type", this.blockState.getBlock().getName());
    }

    public boolean displayFireAnimation() {
        return true;
    }

    public Packet<ClientGamePacketListener> getAddEntityPacket() {
        // The block state travels to clients as its numeric id in the spawn packet's data field.
        return new ClientboundAddEntityPacket(this, Block.getId(this.getBlockState()));
    }

    /**
     * Client-side rebuild: the block state is decoded from the packet's id, and the start position
     * is taken from the packet coordinates.
     */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        super.recreateFromPacket(packet);
        this.blockState = Block.stateById(packet.getData());
        this.blocksBuilding = true;
        double d0 = packet.getX();
        double d1 = packet.getY();
        double d2 = packet.getZ();
        this.setPos(d0, d1, d2);
        this.setStartPos(this.blockPosition());
    }

    /**
     * Synced start position. Clients read it through getStartPos.
     */
    protected static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.defineId(CustomFallingBlockEntity.class, EntityDataSerializers.BLOCK_POS);
}
