// Stand-in for the host's net.minecraft.world.entity.item.FallingBlockEntity: a block state falling under gravity that is placed again where it lands.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class FallingBlockEntity extends Entity {
    protected static final EntityDataAccessor<BlockPos> DATA_START_POS = SynchedEntityData.defineId(FallingBlockEntity.class, EntityDataSerializers.BLOCK_POS);
    private BlockState blockState = Blocks.SAND.defaultBlockState();
    public int time;
    public boolean dropItem = true;
    private boolean cancelDrop;
    private boolean hurtEntities;

    public FallingBlockEntity(EntityType<? extends FallingBlockEntity> type, Level level) {
        super(type, level);
    }

    private FallingBlockEntity(Level level, double x, double y, double z, BlockState state) {
        this(EntityType.FALLING_BLOCK, level);
        this.blockState = state;
        this.blocksBuilding = true;
        setPos(x, y, z);
        setDeltaMovement(Vec3.ZERO);
        xo = x;
        yo = y;
        zo = z;
        setStartPos(blockPosition());
    }

    public void setStartPos(BlockPos pos) {
        entityData.set(DATA_START_POS, pos);
    }

    public BlockPos getStartPos() {
        return entityData.get(DATA_START_POS);
    }

    public BlockState getBlockState() {
        return blockState;
    }

    /**
     * Both arguments are ignored in this stub, which only sets the flag, unlike the game, which
     * stores them as damage per block fallen and its cap.
     */
    public void setHurtsEntities(float damagePerDistance, int maxDamage) {
        hurtEntities = true;
    }

    public void disableDrop() {
        cancelDrop = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_START_POS, BlockPos.ZERO);
    }

    @Override
    protected double getDefaultGravity() {
        return 0.04;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    protected MovementEmission getMovementEmission() {
        return MovementEmission.NONE;
    }

    @Override
    public void tick() {
        if (blockState.isAir()) {
            discard();
            return;
        }
        time++;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        if (!level().isClientSide()) {
            BlockPos pos = blockPosition();
            if (onGround()) {
                discard();
                // The block is placed only into air, and an item is never dropped, unlike the
                // game, which also places into replaceable blocks and drops the block as an item
                // when placing fails or time runs out.
                if (!cancelDrop && level().getBlockState(pos).isAir()) {
                    level().setBlock(pos, blockState, 3);
                }
            } else if (time > 600) {
                discard();
            }
        }
        setDeltaMovement(getDeltaMovement().scale(0.98));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("BlockState", NbtUtils.writeBlockState(blockState));
        tag.putInt("Time", time);
        tag.putBoolean("DropItem", dropItem);
        tag.putBoolean("HurtEntities", hurtEntities);
        tag.putBoolean("CancelDrop", cancelDrop);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        blockState = NbtUtils.readBlockState(net.minecraft.core.registries.BuiltInRegistries.BLOCK.asLookup(), tag.getCompound("BlockState"));
        time = tag.getInt("Time");
        dropItem = !tag.contains("DropItem") || tag.getBoolean("DropItem");
        hurtEntities = tag.getBoolean("HurtEntities");
        cancelDrop = tag.getBoolean("CancelDrop");
    }
}
