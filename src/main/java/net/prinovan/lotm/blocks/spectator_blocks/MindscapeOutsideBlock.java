/*
 * Glass-type block with the same rendering and light rules as MindscapeBlock, kept as a separate
 * type so each is matched only by itself.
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

public class MindscapeOutsideBlock extends AbstractGlassBlock {
    public MindscapeOutsideBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // Faces against the same block type are hidden, so a wall of it renders as one surface.
        return adjacentBlockState.is(this) || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    public VoxelShape getVisualShape(BlockState pState, BlockGetter pReader, BlockPos pPos, CollisionContext pContext) {
        // Returning an empty shape removes ambient occlusion on nearby blocks.
        return Shapes.empty();
    }

    @Override
    public float getShadeBrightness(BlockState pState, BlockGetter pReader, BlockPos pPos) {
        // Brightness 1 means no shading darkens it.
        return 1F;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes straight down through it.
        return true;
    }
}
