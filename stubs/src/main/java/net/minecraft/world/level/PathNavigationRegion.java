// Stand-in for the host's net.minecraft.world.level.PathNavigationRegion: a read-only view of a level between two corners, for pathfinding.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;

public class PathNavigationRegion implements CollisionGetter {
    private final Level level;
    private final BlockPos from;
    private final BlockPos to;

    public PathNavigationRegion(Level level, BlockPos from, BlockPos to) {
        this.level = level;
        this.from = from;
        this.to = to;
    }

    /**
     * This stub reads the live level on every call, within the corners widened by 16 blocks; the
     * game's region copies the covering chunks when built.
     */
    private boolean inside(BlockPos pos) {
        return pos.getX() >= Math.min(from.getX(), to.getX()) - 16 && pos.getX() <= Math.max(from.getX(), to.getX()) + 16
                && pos.getZ() >= Math.min(from.getZ(), to.getZ()) - 16 && pos.getZ() <= Math.max(from.getZ(), to.getZ()) + 16;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return inside(pos) ? level.getBlockEntity(pos) : null;
    }

    /** The level's state inside the region (padded by a chunk), air outside it. */
    @Override
    public BlockState getBlockState(BlockPos pos) {
        return inside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    @Override
    public WorldBorder getWorldBorder() {
        return level.getWorldBorder();
    }

    @Override
    public int getHeight() {
        return level.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return level.getMinBuildHeight();
    }
}
