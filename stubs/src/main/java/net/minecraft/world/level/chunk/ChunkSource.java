// Stand-in for the host's net.minecraft.world.level.chunk.ChunkSource: hands out a level's chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource implements AutoCloseable {
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    /** The chunk if it is already there, without making it. */
    public abstract LevelChunk getChunkNow(int x, int z);

    @Override
    public void close() {
    }
}
