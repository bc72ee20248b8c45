// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest: matches one block.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.Block;

public class BlockMatchTest extends RuleTest {
    private final Block block;

    public BlockMatchTest(Block block) {
        this.block = block;
    }
}
