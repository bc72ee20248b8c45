package net.prinovan.lotm.blocks.stations.condensation_chamber.block;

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
import net.minecraftforge.network.NetworkHooks;
import net.prinovan.lotm.blocks.StructureBlock;
import net.prinovan.lotm.init.BlockEntityInit;

import org.jetbrains.annotations.Nullable;

/**
 * Multi-block station whose parts share one block entity type; the master part holds the inventory
 * and opens the menu, and three boolean state properties drive the animations.
 */
public class CondensationChamberBlock extends StructureBlock {

    /**
     * Set only on the server by the block entity; the client reads them back to choose animations.
     */
    public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");
    public static final BooleanProperty WORKING = BooleanProperty.m_61465_("working");
    public static final BooleanProperty HAS_OUTPUT = BooleanProperty.m_61465_("has_output");

    /**
     * Passed to StructureBlock as the layout of this multi-block, laid out on the XY axis.
     */
    private static final int[][] STRUCTURE_PATTERN = {
            {2, 2},
            {2, 2},
            {1, 2}
    };

    public CondensationChamberBlock(BlockBehaviour.Properties pProperties) {
        // The empty three-dimensional array is passed as is to the StructureBlock constructor.
        super(pProperties, STRUCTURE_PATTERN, new int[][][]{}, StructureBlock.structureAxis.XY);
        // Every placed part starts unlit, idle and without output until the block entity updates
        // the state.
        this.m_49959_(this.f_49792_.m_61090_()
                .m_61124_(LIT, false)
                .m_61124_(WORKING, false)
                .m_61124_(HAS_OUTPUT, false)
        );
    }

    @Override
    public void m_6807_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pOldState, boolean pIsMoving) {
        super.m_6807_(pState, pLevel, pPos, pOldState, pIsMoving);
    }

    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pPos, BlockState pState) {
        return new CondensationChamberBlockEntity(pPos, pState);
    }

    @Override
    public RenderShape m_7514_(BlockState pState) {
        // The GeckoLib renderer draws the model, so the baked block model is not used.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }


    @Override
    public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
        // Only a real block change drops items; a state-only change, such as toggling LIT, keeps
        // the inventory.
        if (pState.m_60734_() != pNewState.m_60734_()) {
            BlockEntity blockEntity = pLevel.m_7702_(pPos);
            if (blockEntity instanceof CondensationChamberBlockEntity) {
                ((CondensationChamberBlockEntity) blockEntity).drops();
            }
        }
        super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
    }

    @Override
    public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
        if (!pLevel.m_5776_()) {
            // The cast assumes every part of the structure carries a
            // CondensationChamberBlockEntity; each part resolves to the master, which owns the
            // inventory.
            BlockPos masterPos = ((CondensationChamberBlockEntity) pLevel.m_7702_(pPos)).getMasterPos(pPos);
            BlockEntity entity = pLevel.m_7702_(masterPos);
            if (!(entity instanceof CondensationChamberBlockEntity)) {
                throw new IllegalStateException("No container provider");
            }
            // The master position is sent with the screen so the client menu binds to the master's
            // entity.
            NetworkHooks.openScreen(((ServerPlayer) pPlayer), (CondensationChamberBlockEntity) entity, masterPos);
        }

        // Returns success on the client and consume on the server.
        return InteractionResult.m_19078_(pLevel.m_5776_());
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // No client ticker, so every state change comes from the server.
        if (level.m_5776_()) {
            return null;
        }

        return m_152132_(type, BlockEntityInit.CONDENSATION_CHAMBER_BLOCK_ENTITY.get(),
                (pLevel, pPos, pState, pBlockEntity) -> pBlockEntity.tick(pLevel, pPos, pState));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        super.m_7926_(builder);
        // The parent's properties are added first, then the three animation flags.
        builder.m_61104_(LIT, WORKING, HAS_OUTPUT);
    }
}
