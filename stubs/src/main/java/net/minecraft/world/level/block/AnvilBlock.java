// Stand-in for the host's net.minecraft.world.level.block.AnvilBlock: an anvil; damage() gives the next, more worn anvil.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class AnvilBlock extends FallingBlock {
    public AnvilBlock(Properties properties) {
        super(properties);
    }

    /** The next stage of wear, or null when a damaged anvil breaks. */
    public static BlockState damage(BlockState state) {
        if (state.is(Blocks.ANVIL)) return Blocks.CHIPPED_ANVIL.withPropertiesOf(state);
        if (state.is(Blocks.CHIPPED_ANVIL)) return Blocks.DAMAGED_ANVIL.withPropertiesOf(state);
        return null;
    }
}
