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

/**
 * The invisible full-bright light that follows a Sunshine or Unshadowed Domain user. Its block
 * entity takes it away once nobody has refreshed it for a while.
 */
public class LOTMLightBlock extends Block implements EntityBlock {
    /** Light level of the block: as bright as the game allows. */
    public static final int LIGHT = 15;

    public LOTMLightBlock(BlockBehaviour.Properties properties) {
        // The level function ignores the state, so every state of this block glows at LIGHT.
        super(properties.lightLevel(state -> LIGHT));
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // Nothing is drawn; the block only gives off light.
        return RenderShape.INVISIBLE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every light gets its own counter entity, and that entity is what removes the light.
        return new LOTMLightBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The helper picks a ticker by level; tick also returns early on the client, so the
        // countdown only runs on the server.
        return TickableBlockEntity.getTickerHelper(level);
    }
}
