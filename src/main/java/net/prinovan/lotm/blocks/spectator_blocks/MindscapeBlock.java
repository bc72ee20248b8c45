/*
 * Glass-type block that merges visually with copies of itself and blocks neither light nor
 * shading.
 */
package net.prinovan.lotm.blocks.spectator_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class MindscapeBlock extends AbstractGlassBlock {
    public MindscapeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // When the neighbour is this same block, the shared face is skipped; otherwise the glass
        // parent decides.
        return adjacentBlockState.is(this) || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    public VoxelShape getVisualShape(BlockState pState, BlockGetter pReader, BlockPos pPos, CollisionContext pContext) {
        // An empty visual shape gives no ambient occlusion on neighbouring blocks.
        return Shapes.empty();
    }

    @Override
    public float getShadeBrightness(BlockState pState, BlockGetter pReader, BlockPos pPos) {
        // Shade brightness of 1 keeps the block from darkening.
        return 1F;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Returning true lets skylight reach the blocks below it.
        return true;
    }
}
