package net.prinovan.lotm.blocks.DimensionalSight;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The block entity of a block Dimensional Sight puts down; the client clears the block again once
 * the sight ends (ClientUtil.removeDimensionalSight).
 */
public class DimensionalTileEntity extends BlockEntity {
    /**
     * Holds no data of its own; the type is passed in, so whoever registers it decides which
     * BlockEntityType it is.
     */
    public DimensionalTileEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
