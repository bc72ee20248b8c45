/*
 * Runs a multi-part ritual table block that carries a candle count (0 to 3) and a paper flag in
 * its block state, with a RitualTableBlockEntity holding the actual items. A right-click on the
 * server is routed from whichever part was clicked to the master part's entity, then dispatched on
 * the main-hand item: flint and steel starts a ritual, a candle fills a candle slot, paper fills
 * the paper slot, and any other stack is offered as a sacrifice, while sneaking takes the last
 * item back out. Breaking the block makes its entity drop its contents, and a server-only ticker
 * lets the entity advance a running ritual.
 */
package net.prinovan.lotm.blocks.stations.ritual_table.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.prinovan.lotm.blocks.StructureBlock;
import net.prinovan.lotm.init.BlockEntityInit;

import org.jetbrains.annotations.Nullable;

public class RitualTableBlock extends StructureBlock {
    public static final MapCodec<RitualTableBlock> CODEC = simpleCodec(RitualTableBlock::new);

    /**
     * Kept equal to the number of filled candle slots by the entity's updateStates; the 0 to 3
     * range matches its three candle slots.
     */
    public static final IntegerProperty CANDLE = IntegerProperty.create("candle", 0, 3);
    public static final BooleanProperty PAPER = BooleanProperty.create("paper");
    /**
     * Layout handed to the StructureBlock constructor together with an empty second array and the
     * XY axis.
     */
    private static final int[][] STRUCTURE_PATTERN = {
            {1, 2}
    };

    public RitualTableBlock(Properties pProperties) {
        super(pProperties, STRUCTURE_PATTERN, new int[][][]{}, structureAxis.XY);
        // A new table starts with no candles and no paper, matching an empty inventory, until the
        // entity's updateStates rewrites these values.
        registerDefaultState((this.stateDefinition.any())
                .setValue(CANDLE, 0)
                .setValue(PAPER, false));
    }

    @Override
    protected MapCodec<? extends RitualTableBlock> codec() {
        return CODEC;
    }

    @Override
    public void onPlace(BlockState pState, Level pLevel, BlockPos pPos, BlockState pOldState, boolean pIsMoving) {
        super.onPlace(pState, pLevel, pPos, pOldState, pIsMoving);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new RitualTableBlockEntity(pPos, pState);
    }

    @Override
    public RenderShape getRenderShape(BlockState pState) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * The main-hand item is read directly even though this is the no-item path. Both sides return
     * sidedSuccess, which is SUCCESS on the client and CONSUME on the server, so the hand swings
     * while only the server changes anything.
     */
    protected InteractionResult useWithoutItem(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, BlockHitResult pHit) {
        InteractionHand pHand = InteractionHand.MAIN_HAND;
        if (!pLevel.isClientSide()) {
            // The clicked part may not be the master, so the lookup is redirected to the master
            // position and every part shares one inventory. The cast assumes the clicked position
            // holds a RitualTableBlockEntity.
            BlockPos masterPos = ((RitualTableBlockEntity) pLevel.getBlockEntity(pPos)).getMasterPos(pPos);
            BlockEntity entity = pLevel.getBlockEntity(masterPos);
            ItemStack itemStack = pPlayer.getMainHandItem();
            Item item = itemStack.getItem();

            if (!(entity instanceof RitualTableBlockEntity ritualTableBlockEntity)) {
                throw new IllegalStateException("No block entity found");
            }

            if (!pPlayer.isShiftKeyDown()) {
                if (item == Items.FLINT_AND_STEEL) {
                    // The candle count comes from the master's block state, not its slots, so
                    // doRitual only acts once the state shows 3.
                    RitualTableBlockEntity.doRitual(pPlayer, ritualTableBlockEntity.getDataCandles(), ritualTableBlockEntity.getSacrifices(), ritualTableBlockEntity);
                } else if (item == Items.CANDLE) {
                    // setCandle inserts a fresh candle of its own, so the held stack is shrunk
                    // here and only when a free candle slot existed.
                    if (ritualTableBlockEntity.setCandle()) {
                        itemStack.shrink(1);
                    }
                } else if (item == Items.PAPER) {
                    // setPaper shrinks the held stack itself and does nothing if paper is already
                    // present.
                    ritualTableBlockEntity.setPaper(itemStack);
                } else {
                    ritualTableBlockEntity.setSacrificeItem(itemStack);
                }
            } else {
                // Sneaking removes from the highest filled slot down, so paper comes out first,
                // then the sacrifices, then the candles.
                ritualTableBlockEntity.removeLastItem();
            }
        }
        return InteractionResult.sidedSuccess(pLevel.isClientSide());
    }

    @Override
    public void onRemove(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // updateStates rewrites CANDLE and PAPER with setBlock, which also passes through
        // onRemove. Comparing blocks makes sure only a real removal drops the inventory, not every
        // state change.
        if (pState.getBlock() != pNewState.getBlock()) {
            BlockEntity blockEntity = pLevel.getBlockEntity(pPos);
            if (blockEntity instanceof RitualTableBlockEntity ritualTableBlockEntity) {
                // Each part drops its own slots, and only the master adds the table item, so
                // breaking the structure yields one table.
                ritualTableBlockEntity.drops();
            }
        }
        super.onRemove(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker is returned, so ritual progress and particles are driven only by the
        // server.
        if (level.isClientSide()) {
            return null;
        }
        // createTickerHelper gives a ticker only when the requested type is the registered ritual
        // table type.
        return createTickerHelper(type, BlockEntityInit.RITUAL_TABLE_BLOCK_ENTITY.get(),
                (pLevel, pPos, pState, pBlockEntity) -> pBlockEntity.tick(pLevel, pPos, pState));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are added first, and the two table properties are added on top
        // of them.
        builder.add(CANDLE, PAPER);
    }
}
