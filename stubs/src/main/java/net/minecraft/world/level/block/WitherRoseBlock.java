// Stand-in for the host's net.minecraft.world.level.block.WitherRoseBlock: a flower with no collision.
package net.minecraft.world.level.block;

public class WitherRoseBlock extends Block {
    public WitherRoseBlock(Properties properties) {
        super(properties);
    }
}
