// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor: changes or drops template blocks as they are placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.world.level.block.state.BlockState;

public abstract class StructureProcessor {
    /** The state to place instead, or null to place nothing. */
    public abstract BlockState process(BlockState state);
}
