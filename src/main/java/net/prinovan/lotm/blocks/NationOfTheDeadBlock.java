/*
 * Defines an invisible block that owns a NationOfTheDeadBlockEntity and hands ticking to a shared
 * helper; on server-side removal, that entity despawns what it summoned and restores terrain
 * before normal removal runs.
 */
package net.prinovan.lotm.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.prinovan.lotm.util.TickableBlockEntity;

import org.jetbrains.annotations.Nullable;

public class NationOfTheDeadBlock extends Block implements EntityBlock {
    public NationOfTheDeadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
    @Override
    public RenderShape getRenderShape(BlockState state) {
        // No block model is drawn for this block.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NationOfTheDeadBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> blockEntityType) {
        // The ticker is chosen from the level alone; the block entity type argument is not used.
        return TickableBlockEntity.getTickerHelper(level);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Same-block replacement, such as a state change, skips cleanup, and the client check
        // keeps cleanup on the server only.
        if (!state.is(newState.getBlock()) && !level.isClientSide() &&
                level.getBlockEntity(pos) instanceof NationOfTheDeadBlockEntity domain) {
            domain.despawnSummoned();
            domain.restoreTerrain();
        }

        // This runs last so the block entity is still present for the lookup above.
        super.onRemove(state, level, pos, newState, isMoving);
    }
}
