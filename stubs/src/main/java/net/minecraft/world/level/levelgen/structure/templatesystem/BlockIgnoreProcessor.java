// Stand-in for the host's net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor: drops the listed blocks from a template.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class BlockIgnoreProcessor extends StructureProcessor {
    /**
     * This stub's STRUCTURE_BLOCK drops structure void, while Minecraft's drops the structure
     * block itself.
     */
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_VOID));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = List.copyOf(toIgnore);
    }

    @Override
    public BlockState process(BlockState state) {
        return toIgnore.contains(state.getBlock()) ? null : state;
    }
}
