/*
 * Glass-type block that hides faces shared with its own kind, casts no ambient occlusion and lets
 * skylight through, like the mindscape blocks.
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

public class VisionaryBB extends AbstractGlassBlock {
    public VisionaryBB(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // Adjacent VisionaryBB faces are culled; any other neighbour uses the glass parent's rule.
        return adjacentBlockState.is(this) || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    public VoxelShape getVisualShape(BlockState pState, BlockGetter pReader, BlockPos pPos, CollisionContext pContext) {
        // With an empty visual shape it adds no ambient occlusion around it.
        return Shapes.empty();
    }

    @Override
    public float getShadeBrightness(BlockState pState, BlockGetter pReader, BlockPos pPos) {
        // A value of 1 keeps the block at full brightness.
        return 1F;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight continues down through it.
        return true;
    }
}
