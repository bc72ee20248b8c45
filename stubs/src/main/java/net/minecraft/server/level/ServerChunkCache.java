// Stand-in for the host's net.minecraft.server.level.ServerChunkCache: a server level's chunks, its generator and its chunk tickets.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache extends ChunkSource {
    private final ServerLevel level;
    private final ChunkGenerator generator;
    private final RandomState randomState;
    private final ChunkGeneratorStructureState structureState;
    public final ChunkMap chunkMap;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        this.level = level;
        this.generator = generator;
        this.randomState = randomState;
        this.structureState = structureState;
        this.chunkMap = new ChunkMap(level);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        return structureState;
    }

    public RandomState randomState() {
        return randomState;
    }

    @Override
    public ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        // The status is ignored here, where Minecraft's returns the chunk once it reaches the
        // status asked for.
        return load ? level.getChunk(x, z) : level.getChunkIfMade(x, z);
    }

    /**
     * Every chunk inside the border can be made on demand and so counts as loaded (see Level.hasChunk);
     * this gives the chunk, making it if needed.
     */
    @Override
    public LevelChunk getChunkNow(int x, int z) {
        return level.hasChunk(x, z) ? level.getChunk(x, z) : null;
    }

    /** The chunk, generated now (the stand-in server has one thread), as a finished future. */
    public java.util.concurrent.CompletableFuture<ChunkAccess> getChunkFuture(int x, int z, ChunkStatus status, boolean load) {
        return java.util.concurrent.CompletableFuture.completedFuture(getChunk(x, z, status, load));
    }

    /** Loads the chunks within the radius; the stand-in never unloads a chunk, so nothing more is kept. */
    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int radius, T key) {
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) level.getChunk(pos.x + dx, pos.z + dz);
        }
    }
}
