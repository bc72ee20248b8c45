// Stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability: something a block offers to others (an
// item handler for pipes and hoppers, ...), asked for with a context (the side); RegisterCapabilitiesEvent gives it a
// provider per block entity type, and getCapability asks the provider of the block entity at the position.
package net.neoforged.neoforge.capabilities;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public final class BlockCapability<T, C> {
    private final Map<BlockEntityType<?>, ICapabilityProvider<?, C, T>> providers = new HashMap<>();

    BlockCapability() {
    }

    <BE extends BlockEntity> void register(BlockEntityType<BE> type, ICapabilityProvider<? super BE, C, T> provider) {
        providers.put(type, provider);
    }

    /** The capability of the block entity given, or else of the one at the position; null when it offers none. */
    @SuppressWarnings("unchecked")
    public @Nullable T getCapability(Level level, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, C context) {
        BlockEntity be = blockEntity != null ? blockEntity : level.getBlockEntity(pos);
        // Looks up by block entity type only, unlike NeoForge, which keys providers by block.
        ICapabilityProvider<BlockEntity, C, T> provider = be == null ? null : (ICapabilityProvider<BlockEntity, C, T>) providers.get(be.getType());
        return provider == null ? null : provider.getCapability(be, context);
    }
}
