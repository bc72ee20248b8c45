// Stand-in for the host's net.minecraft.world.level.LevelWriter: changes blocks and adds entities.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft);

    default boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    boolean removeBlock(BlockPos pos, boolean movedByPiston);

    default boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    default boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker) {
        return destroyBlock(pos, dropBlock, breaker, 512);
    }

    boolean destroyBlock(BlockPos pos, boolean dropBlock, Entity breaker, int recursionLeft);

    default boolean addFreshEntity(Entity entity) {
        return false;
    }
}
