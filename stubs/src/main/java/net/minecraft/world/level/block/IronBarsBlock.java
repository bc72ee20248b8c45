// Stand-in for the host's net.minecraft.world.level.block.IronBarsBlock: thin bars (iron bars, glass panes).
package net.minecraft.world.level.block;

/**
 * Has no side or waterlogged properties here, unlike Minecraft's bars and panes.
 */
public class IronBarsBlock extends Block {
    public IronBarsBlock(Properties properties) {
        super(properties);
    }
}
