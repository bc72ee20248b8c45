// Stand-in for the host's net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider: gives the block state to place at a position.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class BlockStateProvider {
    public static BlockStateProvider simple(Block block) {
        return simple(block.defaultBlockState());
    }

    /**
     * The state is dropped here; the game keeps it and gives it at every position.
     */
    public static BlockStateProvider simple(BlockState state) {
        return new BlockStateProvider() {
        };
    }
}
