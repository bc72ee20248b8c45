// Stand-in for the host's net.minecraft.world.level.levelgen.structure.StructureStart: one generated structure: its kind, chunk and pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;
    private int references;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.references = references;
        this.pieces = List.copyOf(pieces);
    }

    public Structure getStructure() {
        return structure;
    }

    public List<StructurePiece> getPieces() {
        return pieces;
    }

    public boolean isValid() {
        return !pieces.isEmpty();
    }

    /** The box around all pieces. */
    public BoundingBox getBoundingBox() {
        // With no pieces this stub gives a flat box over the chunk at y 0; Minecraft throws
        // instead.
        if (pieces.isEmpty()) return new BoundingBox(chunkPos.getMinBlockX(), 0, chunkPos.getMinBlockZ(), chunkPos.getMaxBlockX(), 0, chunkPos.getMaxBlockZ());
        BoundingBox box = pieces.get(0).getBoundingBox();
        for (StructurePiece p : pieces) box = box.encapsulate(p.getBoundingBox());
        return box;
    }
}
