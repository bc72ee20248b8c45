// Stand-in for the host's net.minecraft.world.item.BlockItem: the item form of a block; using it on a block places the
// block's placement state there and uses up one item.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        return place(new BlockPlaceContext(context));
    }

    /**
     * Unlike the game's BlockItem, this placement plays no block sound and copies no block-entity
     * data from the stack; it only sets the state, posts the place event, calls setPlacedBy and
     * consumes one item.
     */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) {
            return InteractionResult.FAIL;
        }
        BlockState state = getPlacementState(context);
        if (state == null) {
            return InteractionResult.FAIL;
        }
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState replaced = level.getBlockState(pos);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL_IMMEDIATE)) {
            return InteractionResult.FAIL;
        }
        // The placed block is in the level when EntityPlaceEvent is posted; cancelled, the old one goes back.
        BlockState against = level.getBlockState(pos.relative(context.getClickedFace().getOpposite()));
        if (!level.isClientSide() && NeoForge.EVENT_BUS.post(
                new BlockEvent.EntityPlaceEvent(level, pos, replaced, state, against, context.getPlayer())).isCanceled()) {
            level.setBlock(pos, replaced, Block.UPDATE_ALL_IMMEDIATE);
            return InteractionResult.FAIL;
        }
        state.getBlock().setPlacedBy(level, pos, state, context.getPlayer(), context.getItemInHand());
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    protected BlockState getPlacementState(BlockPlaceContext context) {
        return block.getStateForPlacement(context);
    }

    @Override
    public String getDescriptionId() {
        return block.getDescriptionId();
    }
}
