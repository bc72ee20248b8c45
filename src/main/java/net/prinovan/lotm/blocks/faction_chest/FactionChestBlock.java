/*
 * Backs a FactionChestBlockEntity with a block that carries a fixed sequence tier. The tier is
 * serialized through CODEC and read by the entity when it is constructed. Placing the block
 * records the placing player's UUID and faction on the new entity. Using it with an empty hand on
 * the server opens the chest menu only when FactionData.canOpenFactionChest approves. Replacing it
 * with a different block drops its contents.
 */
package net.prinovan.lotm.blocks.faction_chest;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class FactionChestBlock extends BaseEntityBlock {
    /**
     * Round-trips the tier under "sequence_tier" together with the block properties, using
     * getSequenceTier to read the tier and the constructor to rebuild the block.
     */
    public static final MapCodec<FactionChestBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("sequence_tier").forGetter(FactionChestBlock::getSequenceTier),
            propertiesCodec()).apply(instance, FactionChestBlock::new));

    private final int sequenceTier;

    public FactionChestBlock(int sequenceTier, BlockBehaviour.Properties properties) {
        super(properties);
        this.sequenceTier = sequenceTier;
    }

    public int getSequenceTier() {
        return sequenceTier;
    }

    @Override
    protected MapCodec<? extends FactionChestBlock> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FactionChestBlockEntity(pos, state);
    }

    @Override
    public InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client just reports success and takes no further action; the real permission check
        // and menu opening happen on the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof FactionChestBlockEntity chest && player instanceof ServerPlayer serverPlayer) {
            // When the check fails, no menu opens, but the interaction is still returned as
            // CONSUME.
            if (FactionData.canOpenFactionChest(serverPlayer, chest)) {
                serverPlayer.openMenu(chest);
            }
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide) return;
        // A placer that is not a player leaves the owner null and the faction name at its initial
        // empty string.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof FactionChestBlockEntity chest) {
            chest.setOwner(player.getUUID());
            if (level instanceof ServerLevel serverLevel) {
                // A null faction from getPlayerFaction is stored as "", because setFactionName
                // replaces null with an empty string.
                String faction = FactionData.getInstance(serverLevel).getPlayerFaction(player.getUUID());
                chest.setFactionName(faction);
            }
            // Marks the entity dirty so that the new owner and faction are written at the next
            // save.
            chest.setChanged();
        }
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        // If the block stays the same and only its state changes, the contents are kept and the
        // method returns here without dropping anything.
        if (state.is(newState.getBlock())) return;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof FactionChestBlockEntity chest) {
            // Drops the items while the block entity is still present, which is before
            // super.onRemove runs. It then notifies neighbours so that comparator output updates.
            Containers.dropContents(level, pos, chest);
            level.updateNeighbourForOutputSignal(pos, this);
        }
        super.onRemove(state, level, pos, newState, moved);
    }
}
