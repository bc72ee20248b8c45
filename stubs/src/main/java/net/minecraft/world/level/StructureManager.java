// Stand-in for the host's net.minecraft.world.level.StructureManager: finds generated structure starts in a level's chunks.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final Level level;

    public StructureManager(Level level) {
        this.level = level;
    }

    /** Starts of the structure in the chunk around the position and its neighbours. */
    public List<StructureStart> startsForStructure(BlockPos pos, Structure structure) {
        List<StructureStart> out = new ArrayList<>();
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        // This scans the chunks up to 8 away; vanilla follows the structure references stored in
        // the position's own chunk.
        for (int dx = -8; dx <= 8; dx++) {
            for (int dz = -8; dz <= 8; dz++) {
                ChunkAccess chunk = level.getChunkIfMade(cx + dx, cz + dz);
                if (chunk == null) continue;
                StructureStart s = chunk.getStartForStructure(structure);
                if (s != null && s.isValid()) out.add(s);
            }
        }
        return out;
    }

    /** The start of the structure that has a piece containing the position, or an invalid start. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Structure structure) {
        for (StructureStart s : startsForStructure(pos, structure)) {
            for (StructurePiece p : s.getPieces()) {
                if (p.getBoundingBox().isInside(pos)) return s;
            }
        }
        return StructureStart.INVALID_START;
    }
}
