package net.prinovan.lotm.blocks.stations.potion_cauldron.block;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.prinovan.lotm.init.BlockEntityInit;

import org.jetbrains.annotations.Nullable;

    /**
     * Potion cauldron block: has a facing and a lit state, owns a block entity, and lets one
     * player at a time use its menu.
     */
    public class PotionCauldron extends BaseEntityBlock {
        public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
        public static final BooleanProperty LIT = BooleanProperty.m_61465_("lit");

        /**
         * Slightly smaller than a full cube: inset one pixel on each side and one pixel short of
         * the top.
         */
        private static final VoxelShape SHAPE = Block.m_49796_(1.0, 0.0, 1.0, 15.0, 15.0, 15.0);

        public PotionCauldron(BlockBehaviour.Properties properties) {
            super(properties);
            // Default state faces north and is unlit; placement overrides the facing.
            this.m_49959_(this.m_49965_().m_61090_()
                .m_61124_(FACING, Direction.NORTH)
                .m_61124_(LIT, false));
        }

        @Override
        public VoxelShape m_5940_(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
            return SHAPE;
        }

        @Override
        public RenderShape m_7514_(BlockState pState) {
            return RenderShape.MODEL;
        }

        @Override
        public @Nullable BlockEntity m_142194_(BlockPos blockPos, BlockState blockState) {
            return new PotionCauldronBlockEntity(blockPos, blockState);
        }

        @Override
        public void m_6810_(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
            // Contents drop only when the block itself changes, not when the same block just
            // changes state (e.g. toggling LIT).
            if (pState.m_60734_() != pNewState.m_60734_()) {
                BlockEntity blockEntity = pLevel.m_7702_(pPos);
                if (blockEntity instanceof PotionCauldronBlockEntity potionCauldronBlock) {
                    potionCauldronBlock.drops();
                }
            }
            super.m_6810_(pState, pLevel, pPos, pNewState, pIsMoving);
        }

        @Override
        public InteractionResult m_6227_(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, InteractionHand pHand, BlockHitResult pHit) {
            // The menu opens only on the server; the client side just reports success so the hand
            // swings.
            if (!pLevel.m_5776_()) {
                BlockEntity entity = pLevel.m_7702_(pPos);
                if (entity instanceof PotionCauldronBlockEntity potionCauldronBlock) {
                    // tryOpen gates access to one user; other players get a red action-bar message
                    // naming the current user.
                    if (potionCauldronBlock.tryOpen(pPlayer)) {
                        NetworkHooks.openScreen(((ServerPlayer) pPlayer), potionCauldronBlock, pPos);
                    } else {
                        pPlayer.m_5661_(Component.m_237113_(potionCauldronBlock.getCurrentPlayerName() + " is currently using this cauldron").m_130940_(ChatFormatting.RED), true);
                    }
                } else {
                    // Reaching here means the block at this position has no cauldron block entity,
                    // which breaks the block's own setup.
                    throw new IllegalStateException("Our Container provider is missing!");
                }
            }
            return InteractionResult.m_19078_(pLevel.m_5776_());
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
            // No ticker on the client, so the block entity's tick runs only on the server.
            if (pLevel.m_5776_()) {
                return null;
            }

            // Returns the ticker only when the requested type is the cauldron's block entity type,
            // otherwise null.
            return m_152132_(
                pBlockEntityType,
                BlockEntityInit.POTION_CAULDRON_BLOCK_ENTITY.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state)
            );
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(FACING, LIT);
        }
        /**
         * Rewrites the current state with the new LIT value; flag 3 updates neighbours and sends
         * the change to clients.
         */
        public void updateLitState(Level level, BlockPos pos, boolean isLit) {
            BlockState currentState = level.m_8055_(pos);
            level.m_7731_(pos, currentState.m_61124_(LIT, isLit), 3);
        }

        public BlockState m_5573_(BlockPlaceContext context) {
            // Faces opposite the placer's horizontal direction, i.e. toward the player.
            return this.m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
        }

        public BlockState m_6843_(BlockState state, Rotation rotation) {
            return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
        }

        public BlockState m_6943_(BlockState state, Mirror mirror) {
            // Mirroring is done as the rotation that maps the current facing onto its mirrored
            // direction.
            return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
        }
    }
