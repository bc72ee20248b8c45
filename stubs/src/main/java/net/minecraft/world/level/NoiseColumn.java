// Stand-in for the host's net.minecraft.world.level.NoiseColumn: one generated column of block states from a lowest y.
package net.minecraft.world.level;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(int minY, BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }

    /** The state at y, or air outside the column (or where it holds none). */
    public BlockState getBlock(int y) {
        int i = y - minY;
        if (i < 0 || i >= column.length || column[i] == null) return Blocks.AIR.defaultBlockState();
        return column[i];
    }

    public void setBlock(int y, BlockState state) {
        int i = y - minY;
        if (i < 0 || i >= column.length) throw new IllegalArgumentException("Outside of column height: " + y);
        column[i] = state;
    }
}
