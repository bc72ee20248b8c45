// Stand-in for the host's net.minecraft.world.level.chunk.ChunkSource: hands out a level's chunks.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.chunk.status.ChunkStatus;

public abstract class ChunkSource implements AutoCloseable {
    public abstract ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    /** The chunk if it is already there, without making it. */
    public abstract LevelChunk getChunkNow(int x, int z);

    public LevelChunk getChunk(int x, int z, boolean load) {
        return (LevelChunk) getChunk(x, z, ChunkStatus.FULL, load);
    }

    public boolean hasChunk(int x, int z) {
        return getChunkNow(x, z) != null;
    }

    public abstract BlockGetter getLevel();

    public abstract int getLoadedChunksCount();

    @Override
    public void close() {
    }
}
