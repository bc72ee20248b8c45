package net.prinovan.lotm.blocks.spectator_blocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraftforge.registries.RegistryObject;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionKingdom;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.TickableBlockEntity;

/**
 * Server-side entity for the cathedral. It refreshes the owner's mindscape abilities and, once
 * despawn starts, removes the structure in slices.
 */
public class CathedralBlockEntity extends BlockEntity implements TickableBlockEntity {
    private int ticks;
    private UUID ownerUUID;

    public CathedralBlockEntity(BlockPos pPos, BlockState pBlockState) {
        super(BlockEntityInit.CATHEDRAL_BLOCK_ENTITY.get(), pPos, pBlockState);
    }

    public UUID getOwner() {
        return this.ownerUUID;
    }

    /**
     * Marks the entity dirty so the new owner is saved with the chunk.
     */
    public void setOwner(UUID owner) {
        this.ownerUUID = owner;
        this.m_6596_();
    }

    /**
     * Despawn starts at counter 1. A nonzero counter is never reset here, so repeated calls do not
     * restart the countdown.
     */
    public void startDespawn() {
        CompoundTag data = this.getPersistentData();
        if (data.m_128451_("corpseCathedralDespawn") == 0) {
            data.m_128405_("corpseCathedralDespawn", 1);
            this.m_6596_();
        }
    }

    @Override
    public void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The owner is optional. Before setOwner it stays null and nothing is written.
        if (ownerUUID != null)
            tag.m_128362_("ownerUUID", ownerUUID);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128403_("ownerUUID"))
            this.ownerUUID = tag.m_128342_("ownerUUID");
    }

    @Override
    public void tick() {
        // Owner lookup, block removal and ownership changes happen on the server only.
        if (this.f_58857_.m_5776_())
            return;

        ticks++;
        // Runs once a second at 20 ticks per second.
        if (ticks % 20 == 0) {
            LivingEntity entity = BeyonderUtil.getLivingEntityFromUUID(this.f_58857_, getOwner());
            BlockPos nbt = this.m_58899_();
            if (entity != null) {
                // This is a squared distance: 10000 means the owner is within 100 blocks of the
                // centre.
                if (entity.m_20238_(Vec3.m_82512_(nbt)) < 10000) {
                    entity.getPersistentData().m_128405_("mindscapeAbilities", 25);
                    // The check avoids registering ENVISION_KINGDOM more than once in the owner's
                    // loop.
                    if (!EventManager.isInRegularLoop(entity, EFunctions.ENVISION_KINGDOM.get())) {
                        EventManager.addToRegularLoop(entity, EFunctions.ENVISION_KINGDOM.get());
                    }
                }
            }
        }


        CompoundTag data = this.getPersistentData();
        int despawnTicks = data.m_128451_("corpseCathedralDespawn");

        // From here the counter grows by one each tick: 1, 2, 3 and so on.
        if (despawnTicks >= 1) {
            // Linked cathedral blocks are notified every 10 ticks, so they start despawning even
            // if they were not loaded on the first pass.
            if (despawnTicks % 10 == 0 && this.f_58857_ instanceof ServerLevel level) {
                // Pass the despawn on to the cathedral blocks at the fixed offsets along z.

                CathedralBlockEntity cb;
                var pos = this.m_58899_();
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() + 76)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() - 76)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() + 134)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() - 134)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() + 74)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
                if (level.m_7702_(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_() - 74)) instanceof CathedralBlockEntity cathedralBlockEntity) {
                    cb = cathedralBlockEntity;
                    cb.startDespawn();
                }
            }

            // The counter is raised before the slice check below, but that check uses the old
            // value, despawnTicks.
            data.m_128405_("corpseCathedralDespawn", despawnTicks + 1);

            // Remove the cathedral's blocks one horizontal slice at a time.
            if (despawnTicks <= 190 && despawnTicks % 10 == 0) {

                List<Block> blockList = BlockInit.BLOCK_LIST.stream().map(RegistryObject::get).toList();

                BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
                // For counter d, the slice runs from (d-10)/2-1 to that value plus 7. At d=10 it
                // covers dy -1..6; at d=20 it covers 4..11. Slices overlap, so none are left
                // behind.
                int minY = ((despawnTicks - 10) / 2) - 1;
                int maxY = minY + 4;
                // The last slice, at d=190, starts at dy 90 and runs to 96. This reaches the top
                // of the structure.
                if (despawnTicks == 190) {
                    minY = 90;
                }
                // The horizontal box spans 179 blocks in x and 165 in z, centred on this block.
                for (int dx = -89; dx <= 89; dx++) {
                    for (int dy = minY; dy <= maxY + 3; dy++) {
                        for (int dz = -82; dz <= 82; dz++) {
                            pos.m_122178_(this.f_58858_.m_123341_() + dx, this.f_58858_.m_123342_() + dy, this.f_58858_.m_123343_() + dz);
                            Block block = this.f_58857_.m_8055_(pos).m_60734_();
                            // Only the mod's own blocks and the listed vanilla blocks are cleared.
                            // Other terrain inside the box is left alone.
                            if (blockList.contains(block)
                                || block == Blocks.f_50088_
                                || block == Blocks.f_152482_
                                || block == Blocks.f_50132_
                                || block == Blocks.f_50314_
                                || block == Blocks.f_50315_
                                || block == Blocks.f_260630_
                                || block == Blocks.f_260585_
                                || block == Blocks.f_50318_
                                || block == Blocks.f_50319_
                                || block == Blocks.f_50316_
                                || block == Blocks.f_50317_
                                || block == Blocks.f_50198_
                                || block == Blocks.f_152483_
                                || block == Blocks.f_50310_
                                || block == Blocks.f_50312_
                                || block == Blocks.f_50194_) {
                                double dist = this.f_58858_.m_123331_(pos);
                                if (dist <= 250 * 250) {
                                    // false means the removed blocks drop no items.
                                    this.f_58857_.m_7471_(pos, false);
                                }
                            }
                        }
                    }
                }
            }

            // Cleanup runs 60 ticks after the last slice. It removes this block, which ends
            // further ticking.
            if (despawnTicks >= 250) {
                int range = 300;
                BeyonderUtil.setAirBE(f_58857_, m_58899_());
                if (this.f_58857_ instanceof ServerLevel level) {
                    LivingEntity player = BeyonderUtil.getLivingEntityFromUUID(level, this.ownerUUID);

                    // An offline or unknown owner keeps its ownership flags.
                    if (player != null) {
                        removeOwnership(player);
                    }

                    List<ItemEntity> items = level.m_45976_(ItemEntity.class, new AABB(this.f_58858_.m_7918_(-range, -range, -range), this.f_58858_.m_7918_(range, range, range)));
                    for (ItemEntity item : items) {
                        // Loose items of these two types within 300 blocks are discarded rather
                        // than left behind.
                        if (item.m_32055_().m_41720_() == Items.f_42451_ || item.m_32055_().m_41720_() == Items.f_41908_)
                            item.m_146870_();
                    }
                }
            }
        } else {
            // While the cathedral is active, ownership is checked every tick. If the owner no
            // longer matches Spectator at sequence 0, despawn starts. An owner who cannot be found
            // does not trigger it.
            if (this.f_58857_ instanceof ServerLevel level) {
                LivingEntity player = BeyonderUtil.getLivingEntityFromUUID(level, this.ownerUUID);
                if (player != null && !player.m_213877_()) {
                    if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(player, BeyonderClassInit.SPECTATOR.get(), 0)) {
                        player.getPersistentData().m_128379_("ownsCorpseCathedral", true);
                    } else {
                        startDespawn();
                    }
                }
            }
        }
    }

    /**
     * Clears the owner's cathedral flag, coordinates and dimension key. The coordinates are reset
     * to the origin.
     */
    public static void removeOwnership(LivingEntity player) {
        player.getPersistentData().m_128379_("ownsCorpseCathedral", false);
        EnvisionKingdom.putCorpseCathedralCoords(player, new Vec3(0, 0, 0));
        player.getPersistentData().m_128473_("corpseCathedralDimension");
    }

    public static boolean ownsCorpseCathedral(LivingEntity player) {
        return player.getPersistentData().m_128471_("ownsCorpseCathedral");
    }
}
