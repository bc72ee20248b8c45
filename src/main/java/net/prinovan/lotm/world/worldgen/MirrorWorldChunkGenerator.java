/*
 * Generates a dimension whose terrain is a copy of the overworld: noise filling, carving and mob
 * spawning do nothing, and buildSurface copies every block of the matching overworld chunk into
 * the new chunk. The overworld ServerLevel is looked up from the region's server during
 * buildSurface and cached in a field. Until that happens, the height, minimum Y, sea level, base
 * column and base height methods use fixed fallbacks, and the structure methods do nothing. Once
 * it is cached, structure starts and references are copied from the same overworld chunk.
 */
package net.prinovan.lotm.world.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class MirrorWorldChunkGenerator extends ChunkGenerator {
    /**
     * Serialises the biome source and a dimension key so the generator can be rebuilt from data;
     * getOverworld looks up Level.OVERWORLD rather than this key.
     */
    public static final MapCodec<MirrorWorldChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
                    ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(generator -> ((MirrorWorldChunkGenerator) generator).overworldKey))
            .apply(instance, MirrorWorldChunkGenerator::new));

    private final ResourceKey<Level> overworldKey;
    /**
     * Stays null until a lookup returns a level; after that every override reads it.
     */
    private ServerLevel overworld;

    public MirrorWorldChunkGenerator(BiomeSource biomeSource, ResourceKey<Level> overworldKey) {
        super(biomeSource);
        this.overworldKey = overworldKey;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Caches the first non-null lookup. If the region has no server or the lookup returns null,
     * the field stays null and the next call tries again.
     */
    private ServerLevel getOverworld(WorldGenRegion region) {
        if (overworld == null) {
            MinecraftServer server = region.getServer();
            if (server != null) {
                overworld = server.getLevel(Level.OVERWORLD);
            }
        }
        return overworld;
    }

    @Override
    public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        // No carving for mirror world
    }

    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) {
        // This is the only caller of getOverworld, so the cached field is first filled while a
        // surface is being built.
        ServerLevel overworldLevel = getOverworld(region);
        if (overworldLevel != null) {
            // ServerLevel.getChunk loads or generates the overworld chunk at the same chunk
            // coordinates to full status before the copy starts. The x and z values stay 0..15
            // while y is absolute, so with a build range of -64 to 319 each chunk takes 16 × 16 ×
            // 384 = 98,304 copies. The false flag marks each placement as not moving.
            ChunkAccess overworldChunk = overworldLevel.getChunk(chunk.getPos().x, chunk.getPos().z);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = overworldLevel.getMinBuildHeight(); y < overworldLevel.getMaxBuildHeight(); y++) {
                        pos.set(x, y, z);
                        BlockState state = overworldChunk.getBlockState(pos);
                        chunk.setBlockState(pos, state, false);
                    }
                }
            }
        }
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
        // No spawning for mirror world
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // Returns the chunk unchanged as an already completed future, so nothing comes from noise
        // and the blocks arrive in the later buildSurface copy.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int getGenDepth() {
        // The fallbacks 384, -64 and 63 match the vanilla overworld's height, minimum Y and sea
        // level, and apply until the overworld is cached.
        return overworld != null ? overworld.getHeight() : 384;
    }

    @Override
    public int getMinY() {
        return overworld != null ? overworld.getMinBuildHeight() : -64;
    }

    @Override
    public int getSeaLevel() {
        return overworld != null ? overworld.getSeaLevel() : 63;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        // The column only carries a size: its array matches the accessor's height once the
        // overworld is cached and has zero length before that.
        if (overworld != null) {
            return new NoiseColumn(height.getMinBuildHeight(), new BlockState[height.getHeight()]);
        }
        return new NoiseColumn(height.getMinBuildHeight(), new BlockState[0]);
    }

    @Override
    public void addDebugScreenInfo(List<String> list, RandomState randomState, BlockPos blockPos) {
        list.add("Mirror Dimension: Mirroring Overworld");
        if (overworld != null) {
            list.add("Original Height: " + overworld.getHeight());
            list.add("Original Min Y: " + overworld.getMinBuildHeight());
            list.add("Sea Level: " + overworld.getSeaLevel());
        } else {
            list.add("Status: Overworld reference not initialized");
        }
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types types, LevelHeightAccessor levelHeightAccessor, RandomState randomState) {
        if (overworld != null) {
            // Reads the overworld's own heightmap at the same x and z; before caching, the method
            // reports the accessor's minimum build height instead.
            return overworld.getHeight(types, x, z);
        }
        return levelHeightAccessor.getMinBuildHeight();
    }
    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState chunkGeneratorStructureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager structureTemplateManager) {
        // Replaces this chunk's structure starts and references with those of the overworld chunk,
        // but only once buildSurface has cached the overworld; before that no starts are set here.
        if (overworld != null) {
            ChunkAccess overworldChunk = overworld.getChunk(chunk.getPos().x, chunk.getPos().z);
            chunk.setAllStarts(overworldChunk.getAllStarts());
            chunk.setAllReferences(overworldChunk.getAllReferences());
        }
    }

    @Override
    public void createReferences(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        if (overworld != null) {
            ChunkAccess overworldChunk = overworld.getChunk(chunk.getPos().x, chunk.getPos().z);
            // Copies only the references and leaves the starts as createStructures set them.
            chunk.setAllReferences(overworldChunk.getAllReferences());
        }
    }
}
