/*
 * Defines a horizontally facing cauldron block with a lit flag, backed by a
 * PotionCauldronBlockEntity that holds its contents and its menu. On the server, a right-click
 * asks the block entity whether the player may open it, then opens the menu or tells the player
 * who is using it. A server-only ticker drives the entity's tick. Replacing the block with a
 * different block makes the entity drop its contents. updateLitState lets other code switch LIT on
 * the block at a given position.
 */
package net.prinovan.lotm.blocks.stations.potion_cauldron.block;

import com.mojang.serialization.MapCodec;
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
import net.prinovan.lotm.init.BlockEntityInit;

import org.jetbrains.annotations.Nullable;

    public class PotionCauldron extends BaseEntityBlock {
        /**
         * Built from the properties constructor and returned by codec().
         */
        public static final MapCodec<PotionCauldron> CODEC = simpleCodec(PotionCauldron::new);

        public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
        public static final BooleanProperty LIT = BooleanProperty.create("lit");

        /**
         * Block.box works in pixels, so the shape is inset one pixel on each side and is 15 pixels
         * tall.
         */
        private static final VoxelShape SHAPE = Block.box(1.0, 0.0, 1.0, 15.0, 15.0, 15.0);

        public PotionCauldron(BlockBehaviour.Properties properties) {
            super(properties);
            // The default state must give a value to both properties added in
            // createBlockStateDefinition.
            this.registerDefaultState(this.getStateDefinition().any()
                .setValue(FACING, Direction.NORTH)
                .setValue(LIT, false));
        }

        @Override
        protected MapCodec<? extends PotionCauldron> codec() {
            return CODEC;
        }

        @Override
        public VoxelShape getShape(BlockState pState, BlockGetter pLevel, BlockPos pPos, CollisionContext pContext) {
            return SHAPE;
        }

        @Override
        public RenderShape getRenderShape(BlockState pState) {
            return RenderShape.MODEL;
        }

        @Override
        public @Nullable BlockEntity newBlockEntity(BlockPos blockPos, BlockState blockState) {
            return new PotionCauldronBlockEntity(blockPos, blockState);
        }

        @Override
        public void onRemove(BlockState pState, Level pLevel, BlockPos pPos, BlockState pNewState, boolean pIsMoving) {
            // A state change on the same block, such as updateLitState toggling LIT, also passes
            // through onRemove, so this check stops contents from dropping unless the block is
            // really replaced.
            if (pState.getBlock() != pNewState.getBlock()) {
                BlockEntity blockEntity = pLevel.getBlockEntity(pPos);
                if (blockEntity instanceof PotionCauldronBlockEntity potionCauldronBlock) {
                    potionCauldronBlock.drops();
                }
            }
            super.onRemove(pState, pLevel, pPos, pNewState, pIsMoving);
        }

        @Override
        public InteractionResult useWithoutItem(BlockState pState, Level pLevel, BlockPos pPos, Player pPlayer, BlockHitResult pHit) {
            if (!pLevel.isClientSide()) {
                BlockEntity entity = pLevel.getBlockEntity(pPos);
                if (entity instanceof PotionCauldronBlockEntity potionCauldronBlock) {
                    // tryOpen decides whether this player may use the cauldron, and passing pPos
                    // sends the position along with the menu open request.
                    if (potionCauldronBlock.tryOpen(pPlayer)) {
                        ((ServerPlayer) pPlayer).openMenu(potionCauldronBlock, pPos);
                    } else {
                        // The true flag shows the message above the hotbar rather than in chat.
                        pPlayer.displayClientMessage(Component.literal(potionCauldronBlock.getCurrentPlayerName() + " is currently using this cauldron").withStyle(ChatFormatting.RED), true);
                    }
                } else {
                    // Reached when the block at this position has no cauldron block entity behind
                    // it.
                    throw new IllegalStateException("Our Container provider is missing!");
                }
            }
            // Returns SUCCESS on the client, which swings the arm, and CONSUME on the server.
            return InteractionResult.sidedSuccess(pLevel.isClientSide());
        }

        @Override
        @Nullable
        public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level pLevel, BlockState pState, BlockEntityType<T> pBlockEntityType) {
            // With no client ticker, tick runs only on the server.
            if (pLevel.isClientSide()) {
                return null;
            }

            // createTickerHelper returns the lambda only when the requested type is the cauldron's
            // entity type, otherwise null.
            return createTickerHelper(
                pBlockEntityType,
                BlockEntityInit.POTION_CAULDRON_BLOCK_ENTITY.get(),
                (level, pos, state, blockEntity) -> blockEntity.tick(level, pos, state)
            );
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            builder.add(FACING, LIT);
        }
        public void updateLitState(Level level, BlockPos pos, boolean isLit) {
            BlockState currentState = level.getBlockState(pos);
            // Flag 3 notifies neighbours and sends the change to clients.
            level.setBlock(pos, currentState.setValue(LIT, isLit), 3);
        }

        public BlockState getStateForPlacement(BlockPlaceContext context) {
            // The front faces the placer: a player looking north places it facing south.
            return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
        }

        public BlockState rotate(BlockState state, Rotation rotation) {
            return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
        }

        public BlockState mirror(BlockState state, Mirror mirror) {
            // A mirror is applied as the rotation it implies for the current facing.
            return state.rotate(mirror.getRotation(state.getValue(FACING)));
        }
    }
