/*
 * Stained glass in a dye colour that, like the mindscape blocks, hides faces shared with itself
 * and never darkens light, shade or shadows around it.
 */
package net.prinovan.lotm.blocks.spectator_blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.StainedGlassBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LOTMStainedGlass extends StainedGlassBlock {
    public LOTMStainedGlass(DyeColor pColor, BlockBehaviour.Properties properties) {
        super(pColor, properties);
    }

    public boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // Faces touching another block of this same kind are not drawn, so joined panes look like
        // one surface; other cases fall back to the parent.
        return adjacentBlockState.is(this) || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    public VoxelShape getVisualShape(BlockState pState, BlockGetter pReader, BlockPos pPos, CollisionContext pContext) {
        // An empty visual shape keeps the block from casting ambient occlusion on its neighbours.
        return Shapes.empty();
    }

    @Override
    public float getShadeBrightness(BlockState pState, BlockGetter pReader, BlockPos pPos) {
        // Full brightness means the block is never shaded darker.
        return 1F;
    }

    @Override
    public boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        // Skylight passes down through it unchanged.
        return true;
    }
}
