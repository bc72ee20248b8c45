// Stand-in for the host's net.minecraft.world.level.block.GrassBlock: grass-covered dirt.
package net.minecraft.world.level.block;

/**
 * Has no snowy property here, unlike Minecraft's grass block.
 */
public class GrassBlock extends Block {
    public GrassBlock(Properties properties) {
        super(properties);
    }
}
