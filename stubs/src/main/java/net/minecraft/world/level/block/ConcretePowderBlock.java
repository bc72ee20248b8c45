// Stand-in for the host's net.minecraft.world.level.block.ConcretePowderBlock: falling powder that hardens into its concrete.
package net.minecraft.world.level.block;

/**
 * Never hardens in this stub, unlike Minecraft, where water turns the powder into its concrete.
 */
public class ConcretePowderBlock extends FallingBlock {
    private final Block concrete;

    public ConcretePowderBlock(Block concrete, Properties properties) {
        super(properties);
        this.concrete = concrete;
    }
}
