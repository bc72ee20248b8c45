// Stand-in for the host's net.minecraft.world.level.chunk.ChunkGenerator: fills chunks (terrain, surface, decoration) from a biome source.
package net.minecraft.world.level.chunk;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class ChunkGenerator {
    protected final BiomeSource biomeSource;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    // ---- what a generator must give ----

    /** Fills the chunk's terrain. */
    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk);

    /** Covers the terrain with its surface. */
    public abstract void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk);

    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    public abstract void spawnOriginalMobs(WorldGenRegion region);

    /** Decoration; none by default. */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    /**
     * Does nothing here, and createReferences below is empty too; the game's generator creates the
     * chunk's structure starts and records references to starts in nearby chunks.
     */
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structures, ChunkAccess chunk, StructureTemplateManager templates) {
    }

    public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {
    }

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    public abstract int getMinY();

    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random);

    public abstract void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos);

    /** The mobs the biome spawns for the category. */
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structures, MobCategory category, BlockPos pos) {
        // Returns only the biome's own list, while the game's generator first lets structures at
        // the position override it.
        return biome.value().getMobSettings().getMobs(category);
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    /** Sets the chunk's biomes from the biome source. */
    public CompletableFuture<ChunkAccess> createBiomes(RandomState random, Blender blender, StructureManager structures, ChunkAccess chunk) {
        // Runs on the calling thread and returns a finished future, where the game's generator
        // does this work on a background executor.
        chunk.fillBiomesFromNoise(biomeSource, random.sampler());
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * The nearest generated start of one of the structures among the level's chunks within the
     * search radius (in chunks, 16 per ring), or null.
     */
    public Pair<BlockPos, Holder<Structure>> findNearestMapStructure(ServerLevel level, HolderSet<Structure> structures, BlockPos origin, int searchRadius, boolean skipKnown) {
        Pair<BlockPos, Holder<Structure>> best = null;
        double bestD = Double.MAX_VALUE;
        int reach = Math.max(1, searchRadius) * 16;
        // Only chunks the level has already made are scanned and skipKnown is ignored, while the
        // game's generator searches structure placements, including chunks not yet generated.
        for (LevelChunk chunk : level.getMadeChunks()) {
            ChunkPosCheck:
            for (Holder<Structure> h : structures) {
                StructureStart start = chunk.getStartForStructure(h.value());
                if (start == null || !start.isValid()) continue;
                if (Math.abs(chunk.getPos().x - (origin.getX() >> 4)) > reach || Math.abs(chunk.getPos().z - (origin.getZ() >> 4)) > reach) break ChunkPosCheck;
                BlockPos c = start.getBoundingBox().getCenter();
                double d = c.distSqr(origin);
                if (d < bestD) {
                    bestD = d;
                    best = Pair.of(c, h);
                }
            }
        }
        return best;
    }
}
