/*
 * Ties a cathedral to an owner by UUID and runs its lifetime on the server tick. Every 20 ticks it
 * keeps the Envision Kingdom loop running and a mindscape value set on an owner within 100 blocks.
 * While no despawn is under way, it checks each tick that the owner is still Spectator at sequence
 * 0 and starts the despawn otherwise. The despawn counter lives in the block entity's persistent
 * data. Once started, it rises by one each tick, spreads the start to cathedral entities at fixed
 * z offsets, strips matching blocks in rising slices up to count 190, and from 250 clears the
 * block, the owner's flags and nearby redstone and twisting vine items.
 */
package net.prinovan.lotm.blocks.spectator_blocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionKingdom;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.TickableBlockEntity;

public class CathedralBlockEntity extends BlockEntity implements TickableBlockEntity {
    /**
     * Tick counter used only for the 20-tick owner check; it is not saved, so the phase restarts
     * after a reload.
     */
    private int ticks;
    /**
     * Null until setOwner or a load that finds the key; only a non-null value is saved.
     */
    private UUID ownerUUID;

    public CathedralBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockEntityInit.CATHEDRAL_BLOCK_ENTITY.get(), pPos, pBlockState);
    }

    public UUID getOwner() {
        return this.ownerUUID;
    }

    /**
     * setChanged marks the entity dirty so the new owner is written on the next save.
     */
    public void setOwner(UUID owner) {
        this.ownerUUID = owner;
        this.setChanged();
    }

    /**
     * Moves the counter from 0 to 1 only once; later calls see a non-zero value and leave a
     * running despawn untouched, so the neighbour propagation below can repeat without restarting
     * anyone.
     */
    public void startDespawn() {
        CompoundTag data = this.getPersistentData();
        if (data.getInt("corpseCathedralDespawn") == 0) {
            data.putInt("corpseCathedralDespawn", 1);
            this.setChanged();
        }
    }

    @Override
    public void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        if (ownerUUID != null)
            tag.putUUID("ownerUUID", ownerUUID);
    }

    @Override
    public void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.hasUUID("ownerUUID"))
            this.ownerUUID = tag.getUUID("ownerUUID");
    }

    @Override
    public void tick() {
        // All work below changes the world or entity data, so it runs only on the server.
        if (this.level.isClientSide())
            return;

        ticks++;
        if (ticks % 20 == 0) {
            LivingEntity entity = BeyonderUtil.getLivingEntityFromUUID(this.level, getOwner());
            BlockPos nbt = this.getBlockPos();
            if (entity != null) {
                // A squared distance under 10000 means the owner is within 100 blocks of the
                // block's centre.
                if (entity.distanceToSqr(Vec3.atCenterOf(nbt)) < 10000) {
                    // The value 25 is rewritten on every check, and the loop membership test keeps
                    // ENVISION_KINGDOM from being added twice.
                    entity.getPersistentData().putInt("mindscapeAbilities", 25);
                    if (!EventManager.isInRegularLoop(entity, EFunctions.ENVISION_KINGDOM.get())) {
                        EventManager.addToRegularLoop(entity, EFunctions.ENVISION_KINGDOM.get());
                    }
                }
            }
        }


        CompoundTag data = this.getPersistentData();
        // A missing key reads as 0, which means no despawn has started.
        int despawnTicks = data.getInt("corpseCathedralDespawn");

        if (despawnTicks >= 1) {
            // Propagation happens on counts 10, 20 and so on; startDespawn on a neighbour that has
            // already started does nothing.
            if (despawnTicks % 10 == 0 && this.level instanceof ServerLevel level) {
                // Pass the despawn on to the cathedral blocks at the fixed offsets along z.

                CathedralBlockEntity cb;
                var pos = this.getBlockPos();
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() + 76)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() - 76)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() + 134)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() - 134)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() + 74)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.getBlockEntity(new BlockPos(pos.getX(), pos.getY(), pos.getZ() - 74)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
            }

            // The counter is written before the slice step, but the code below uses the local
            // value read at the top of this tick.
            data.putInt("corpseCathedralDespawn", despawnTicks + 1);

            // Remove the cathedral's blocks one horizontal slice at a time.
            if (despawnTicks <= 190 && despawnTicks % 10 == 0) {

                List<Block> blockList = BlockInit.BLOCK_LIST.stream().map(DeferredHolder::get).toList();

                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                // Each step raises the slice by 5 and scans eight layers from minY to maxY + 3, so
                // slices overlap by three. At count 10 the scan covers dy -1 to 6, at 20 dy 4 to
                // 11, and at 180 dy 84 to 91.
                int minY = ((despawnTicks - 10) / 2) - 1;
                int maxY = minY + 4;
                // At 190 the formula gives minY 89 and maxY 93; minY is moved to 90, so the last
                // pass scans dy 90 to 96.
                if (despawnTicks == 190) {
                    minY = 90;
                }
                // The box spans 179 blocks in x and 165 in z around the block entity, scanned one
                // layer range per step.
                for (int dx = -89; dx <= 89; dx++) {
                    for (int dy = minY; dy <= maxY + 3; dy++) {
                        for (int dz = -82; dz <= 82; dz++) {
                            pos.set(this.worldPosition.getX() + dx, this.worldPosition.getY() + dy, this.worldPosition.getZ() + dz);
                            Block block = this.level.getBlockState(pos).getBlock();
                            // Only the mod's registered blocks and these listed vanilla blocks are
                            // removed; any other block in the box stays.
                            if (blockList.contains(block)
                                || block == Blocks.REDSTONE_WIRE
                                || block == Blocks.CANDLE
                                || block == Blocks.OAK_FENCE
                                || block == Blocks.ZOMBIE_HEAD
                                || block == Blocks.ZOMBIE_WALL_HEAD
                                || block == Blocks.PIGLIN_HEAD
                                || block == Blocks.PIGLIN_WALL_HEAD
                                || block == Blocks.CREEPER_HEAD
                                || block == Blocks.CREEPER_WALL_HEAD
                                || block == Blocks.PLAYER_HEAD
                                || block == Blocks.PLAYER_WALL_HEAD
                                || block == Blocks.NETHER_BRICK_FENCE
                                || block == Blocks.WHITE_CANDLE
                                || block == Blocks.SKELETON_SKULL
                                || block == Blocks.WITHER_SKELETON_SKULL
                                || block == Blocks.STONE_BRICK_STAIRS) {
                                double dist = this.worldPosition.distSqr(pos);
                                if (dist <= 250 * 250) {
                                    this.level.removeBlock(pos, false);
                                }
                            }
                        }
                    }
                }
            }

            // From count 250 on, the block is cleared through setAirBE and the owner, if found,
            // loses ownership.
            if (despawnTicks >= 250) {
                int range = 300;
                BeyonderUtil.setAirBE(level, getBlockPos());
                if (this.level instanceof ServerLevel level) {
                    LivingEntity player = BeyonderUtil.getLivingEntityFromUUID(level, this.ownerUUID);

                    if (player != null) {
                        removeOwnership(player);
                    }

                    // Collects item entities in a 600-block cube centred on the block and discards
                    // only redstone and twisting vines stacks.
                    List<ItemEntity> items = level.getEntitiesOfClass(ItemEntity.class, new AABB(this.worldPosition.offset(-range, -range, -range), this.worldPosition.offset(range, range, range)));
                    for (ItemEntity item : items) {
                        if (item.getItem().getItem() == Items.REDSTONE || item.getItem().getItem() == Items.TWISTING_VINES)
                            item.discard();
                    }
                }
            }
        } else {
            // If the owner cannot be found, or has been removed, nothing happens this tick and no
            // despawn starts.
            if (this.level instanceof ServerLevel level) {
                LivingEntity player = BeyonderUtil.getLivingEntityFromUUID(level, this.ownerUUID);
                if (player != null && !player.isRemoved()) {
                    // While the owner still matches Spectator at sequence 0, the ownership flag is
                    // reasserted every tick.
                    if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.SPECTATOR.get(), 0)) {
                        player.getPersistentData().putBoolean("ownsCorpseCathedral", true);
                    } else {
                        // Losing that pathway or sequence starts the staged despawn on the next
                        // tick.
                        startDespawn();
                    }
                }
            }
        }
    }

    /**
     * Clears the owner's flag, stores (0, 0, 0) as the cathedral coordinates and drops the saved
     * dimension key.
     */
    public static void removeOwnership(LivingEntity player) {
        player.getPersistentData().putBoolean("ownsCorpseCathedral", false);
        EnvisionKingdom.putCorpseCathedralCoords(player, new Vec3(0, 0, 0));
        player.getPersistentData().remove("corpseCathedralDimension");
    }

    /**
     * A missing flag reads as false, so a player with no record counts as not owning one.
     */
    public static boolean ownsCorpseCathedral(LivingEntity player) {
        return player.getPersistentData().getBoolean("ownsCorpseCathedral");
    }
}
