package net.prinovan.lotm.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.init.BlockEntityInit;
import net.prinovan.lotm.util.TickableBlockEntity;

/**
 * Counts the ticks since the light was last refreshed; the entity that placed it calls
 * resetTickCount while its owner stays in this block. A light nobody refreshes (its entity gone
 * or unloaded) goes out after {@link #LIFETIME} ticks.
 */
public class LOTMLightBlockEntity extends BlockEntity implements TickableBlockEntity {
    /**
     * 40 ticks is two seconds at the game's 20 ticks a second.
     */
    public static final int LIFETIME = 40;

    /**
     * Saved with the block, so a reload does not hand a stale light a fresh lifetime.
     */
    private int tickCount;

    public LOTMLightBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityInit.LOTM_LIGHT_BLOCK_ENTITY.get(), pos, state);
    }

    public void resetTickCount() {
        // Sets the countdown back to a full LIFETIME.
        tickCount = 0;
    }

    @Override
    public void tick() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // The count is raised before the comparison, so with LIFETIME 40 the light goes on the
        // 40th tick without a refresh.
        if (++tickCount >= LIFETIME) {
            // Same flags as the light was placed with: clients are told, neighbours are not.
            level.setBlock(worldPosition, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // The key has to match the one read in loadAdditional.
        tag.putInt("lightTicks", tickCount);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key reads as 0, which gives the light a full lifetime.
        tickCount = tag.getInt("lightTicks");
    }
}
