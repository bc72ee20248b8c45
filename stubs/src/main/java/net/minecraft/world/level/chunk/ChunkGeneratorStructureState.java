// Stand-in for the host's net.minecraft.world.level.chunk.ChunkGeneratorStructureState: the structure placements a generator uses, by structure.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/**
 * Never filled here, so always empty, unlike Minecraft's placements from structure sets.
 */
public class ChunkGeneratorStructureState {
    private final long seed;
    private final Map<Structure, List<StructurePlacement>> placements = new HashMap<>();

    public ChunkGeneratorStructureState(long seed) {
        this.seed = seed;
    }

    public List<StructurePlacement> getPlacementsForStructure(Holder<Structure> structure) {
        return placements.getOrDefault(structure.value(), List.of());
    }
}
