// Stand-in for the host's net.minecraft.world.level.block.FireBlock: ordinary fire.
package net.minecraft.world.level.block;

public class FireBlock extends BaseFireBlock {
    public FireBlock(Properties properties) {
        super(properties, 1.0F);
    }
}
