// Stand-in for the host's net.minecraft.world.level.chunk.status.ChunkStatus: how far a chunk's generation has come.
package net.minecraft.world.level.chunk.status;

/**
 * Five statuses only; Minecraft adds structure, biome, carver, light and spawn stages.
 */
public class ChunkStatus {
    public static final ChunkStatus EMPTY = new ChunkStatus("empty", 0);
    public static final ChunkStatus NOISE = new ChunkStatus("noise", 1);
    public static final ChunkStatus SURFACE = new ChunkStatus("surface", 2);
    public static final ChunkStatus FEATURES = new ChunkStatus("features", 3);
    public static final ChunkStatus FULL = new ChunkStatus("full", 4);

    private final String name;
    private final int index;

    private ChunkStatus(String name, int index) {
        this.name = name;
        this.index = index;
    }

    @Override
    public String toString() {
        return name;
    }
}
