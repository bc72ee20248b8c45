/*
 * Defines the chamber as a multi-block structure whose layout StructureBlock manages from a
 * three-by-two pattern on the XY axis. Each part gets its own block entity. Three boolean
 * block-state flags (LIT, WORKING, HAS_OUTPUT) are written by the block entity on the server and
 * read back by its animation predicates. Right-clicking any part opens the master part's menu.
 * Breaking a part makes its block entity drop its items. Ticking is wired only on the server,
 * through the registered block-entity type.
 */
package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.prinovan.lotm.blocks.StructureBlock;
import net.prinovan.lotm.init.BlockEntityInit;

import org.jetbrains.annotations.Nullable;

public class CondensationChamberBlock extends StructureBlock {
    /**
     * Codec built from the single Properties constructor and returned by codec().
     */
    public static final MapCodec<CondensationChamberBlock> CODEC = simpleCodec(CondensationChamberBlock::new);

    /**
     * Set while fuel is burning; the block entity writes it and the lit animation reads it back
     * from the block state.
     */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");
    /**
     * Set on the first progress tick of a craft and cleared once progress is back at zero.
     */
    public static final BooleanProperty WORKING = BooleanProperty.create("working");
    /**
     * Tracks whether the output slot holds items; the block entity refreshes it every server tick.
     */
    public static final BooleanProperty HAS_OUTPUT = BooleanProperty.create("has_output");

    /**
     * Three rows of two cells, passed to StructureBlock with an empty second array and the XY
     * axis; StructureBlock decides what the cell values 1 and 2 mean.
     */
    private static final int[][] STRUCTURE_PATTERN = {
            {2, 2},
            {2, 2},
            {1, 2}
    };

    public CondensationChamberBlock(BlockBehaviour.Properties pProperties) {
        super(pProperties, STRUCTURE_PATTERN, new int[][][]{}, StructureBlock.structureAxis.XY);
        // All three flags start false, so a newly placed chamber shows no fire, work or output
        // animation.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(LIT, false)
                .setValue(WORKING, false)
                .setValue(HAS_OUTPUT, false)
        );
    }

    @Override
    protected MapCodec<? extends CondensationChamberBlock> codec() {
        return CODEC;
    }

    @Override
    public void onPlace(BlockState pState, Level pLevel, BlockPos pPos, BlockState pOldState, boolean pIsMoving) {
        super.onPlace(pState, pLevel, pPos, pOldState, pIsMoving);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pPos, BlockState pState) {
        return new CondensationChamberBlockEntity(pPos, pState);
    }

    @Override
    public RenderShape getRenderShape(BlockState pState) {
        // ENTITYBLOCK_ANIMATED skips the static block model, so the chamber is drawn only by its
        // block entity renderer.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }


    @Override
    public void onRemove(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Comparing blocks skips plain state changes, such as the block entity flipping LIT or
        // WORKING through setBlock; without this check every such flip would empty the inventory
        // onto the ground.
        if (pState.getBlock() != pNewState.getBlock()) {
            BlockEntity blockEntity = pLevel.getBlockEntity(pPos);
            if (blockEntity instanceof CondensationChamberBlockEntity) {
                ((CondensationChamberBlockEntity) blockEntity).drops();
            }
        }
        super.onRemove(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, BlockHitResult pHit) {
        if (!pLevel.isClientSide()) {
            // Any part can be clicked: the clicked part's block entity works out the master
            // position, and the menu is opened on the master's entity.
            BlockPos masterPos = ((CondensationChamberBlockEntity) pLevel.getBlockEntity(pPos)).getMasterPos(pPos);
            // masterPos is also written into the menu's opening data, so the client side can find
            // the same block entity.
            BlockEntity entity = pLevel.getBlockEntity(masterPos);
            if (!(entity instanceof CondensationChamberBlockEntity)) {
                throw new IllegalStateException("No container provider");
            }
            ((ServerPlayer) pPlayer).openMenu((CondensationChamberBlockEntity) entity, masterPos);
        }

        // Returns SUCCESS on the client and CONSUME on the server.
        return InteractionResult.sidedSuccess(pLevel.isClientSide());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // With no client ticker, tick runs only on the server, so all the flag and slot changes
        // start there.
        if (level.isClientSide()) {
            return null;
        }

        // createTickerHelper returns a ticker only when type is the chamber's registered block
        // entity type.
        return createTickerHelper(type, BlockEntityInit.CONDENSATION_CHAMBER_BLOCK_ENTITY.get(),
                (pLevel, pPos, pState, pBlockEntity) -> pBlockEntity.tick(pLevel, pPos, pState));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Calling super keeps whatever properties StructureBlock registers; the three flags are
        // added on top of them.
        super.createBlockStateDefinition(builder);
        builder.add(LIT, WORKING, HAS_OUTPUT);
    }
}
