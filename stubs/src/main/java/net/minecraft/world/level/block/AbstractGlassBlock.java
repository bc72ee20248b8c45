// Stand-in for the host's net.minecraft.world.level.block.AbstractGlassBlock: a see-through full block.
package net.minecraft.world.level.block;

public class AbstractGlassBlock extends Block {
    public AbstractGlassBlock(Properties properties) {
        super(properties);
    }

    /** A glass face against the same glass is hidden. */
    @Override
    public boolean skipRendering(net.minecraft.world.level.block.state.BlockState state, net.minecraft.world.level.block.state.BlockState adjacent, net.minecraft.core.Direction side) {
        return adjacent.is(this) || super.skipRendering(state, adjacent, side);
    }
}
