/*
 * Defines an unbreakable block with a horizontal facing that creates a CathedralBlockEntity and
 * gets its ticker from TickableBlockEntity's helper. Each remaining override refuses one way of
 * moving, breaking or replacing it: pistons, explosion drops, player destruction, placement over
 * it, mining progress and entities.
 */
package net.prinovan.lotm.blocks.spectator_blocks;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.PushReaction;
import net.prinovan.lotm.util.TickableBlockEntity;

import org.jetbrains.annotations.Nullable;

public class CathedralBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Built from the constructor alone, so the codec carries only the block properties; codec()
     * hands back this shared instance.
     */
    public static final MapCodec<CathedralBlock> CODEC = simpleCodec(CathedralBlock::new);

    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public CathedralBlock(BlockBehaviour.Properties properties) {
        // A hardness of -1 makes mining impossible and the huge blast resistance outlasts any
        // explosion; noLootTable leaves nothing to drop, and noOcclusion stops the block from
        // hiding the faces of its neighbours.
        super(properties.strength(-1, 3_600_000.0F)
            .noLootTable()
            .noOcclusion());
    }

    @Override
    protected MapCodec<? extends CathedralBlock> codec() {
        return CODEC;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new CathedralBlockEntity(pPos, pState);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // HorizontalDirectionalBlock does not register FACING itself, so without this line states
        // would have no facing value.
        builder.add(FACING);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
        // The same helper is returned for every block entity type, so whether anything ticks
        // depends only on what it does with the level.
        return TickableBlockEntity.getTickerHelper(pLevel);
    }

    /**
     * BLOCK stops pistons from moving it in either direction.
     */
    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.BLOCK;
    }

    public boolean canDropFromExplosion(BlockState state, BlockGetter world, BlockPos pos, Explosion explosion) {
        return false;
    }

    /**
     * Returning false leaves the block standing when a player breaks it.
     */
    public boolean onDestroyedByPlayer(BlockState state, Level world, BlockPos pos, Player player, boolean willHarvest, FluidState fluid) {
        return false;
    }

    /**
     * Placing another block into this position never replaces it.
     */
    public boolean canBeReplaced(BlockState pState, BlockPlaceContext pUseContext) {
        return false;
    }

    public void onRemove(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // The parent's removal logic runs only when the new state is still this block, such as a
        // facing change; a change to any other block skips it entirely.
        if (pState.getBlock() == pNewState.getBlock()) {
            super.onRemove(pState, pLevel, pPos, pNewState, pIsMoving);
        }
    }

    /**
     * Zero progress means mining never advances, whatever the tool.
     */
    public float getDestroyProgress(BlockState pState, Player pPlayer, BlockGetter pLevel, BlockPos pPos) {
        return 0F;
    }

    /**
     * Entity-driven destruction, such as by a wither or dragon, is refused.
     */
    public boolean canEntityDestroy(BlockState state, BlockGetter world, BlockPos pos, Entity entity) {
        return false;
    }
}
