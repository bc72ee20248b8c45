// Stand-in for the host's net.minecraft.world.level.block.FallingBlock: a block that falls when nothing is below it (sand, gravel).
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Never falls in this stub, unlike Minecraft, which turns the block into a falling entity when the
 * space below is free.
 */
public class FallingBlock extends Block implements Fallable {
    public FallingBlock(Properties properties) {
        super(properties);
    }

    /** A falling block can move into air, fire, liquids and replaceable blocks. */
    public static boolean isFree(BlockState state) {
        return state.isAir() || state.getBlock() instanceof BaseFireBlock || state.liquid() || state.canBeReplaced();
    }
}
