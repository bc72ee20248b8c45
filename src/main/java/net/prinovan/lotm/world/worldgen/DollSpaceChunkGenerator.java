/*
 * Builds a flat world in which each chunk is a solid slab of one block state, filled from the
 * chunk's lowest build height up to y 99. Carving, structure placement, decoration, noise filling
 * and mob spawning are left empty, so buildSurface alone places blocks. The fill state comes from
 * the codec's fill_block field or, through the one-argument constructor, from gold block. Height
 * queries all return FILL_HEIGHT, consistent with where the slab ends.
 */
package net.prinovan.lotm.world.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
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
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class DollSpaceChunkGenerator extends ChunkGenerator {

    /**
     * Encodes the biome source and fill state under biome_source and fill_block; decoding builds
     * the generator through the two-argument constructor, so the gold block default is never used
     * for a decoded value.
     */
    public static final MapCodec<DollSpaceChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance ->
            instance.group(
                    BiomeSource.CODEC.fieldOf("biome_source").forGetter(g -> g.biomeSource),
                    BlockState.CODEC.fieldOf("fill_block").forGetter(g -> (g).fillBlock)
            ).apply(instance, DollSpaceChunkGenerator::new)
    );

    public static final ResourceLocation ID = ResourceLocation.fromNamespaceAndPath("lotm", "doll_space");

    /**
     * Slab ceiling, exclusive: blocks occupy y values below 100, and the height methods below
     * return this value.
     */
    private static final int FILL_HEIGHT = 100;

    private final BlockState fillBlock;

    public DollSpaceChunkGenerator(BiomeSource biomeSource, BlockState fillBlock) {
        super(biomeSource);
        // Throwing on null keeps buildSurface and getBaseColumn from ever working with a missing
        // state.
        if (fillBlock == null) throw new IllegalArgumentException("Fill block is null!");
        this.fillBlock = fillBlock;
    }

    /**
     * CODEC never calls this constructor; it exists for code that builds the generator directly.
     */
    public DollSpaceChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
        // With no block given, the default state of Blocks.GOLD_BLOCK is used.
        this.fillBlock = Blocks.GOLD_BLOCK.defaultBlockState();
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Empty, so no carving step cuts into the slab.
     */
    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override
    public void buildSurface(WorldGenRegion level, StructureManager structures, RandomState random, ChunkAccess chunk) {
        for (int px = 0; px < 16; px++) {
            for (int pz = 0; pz < 16; pz++) {
                // Local x and z run 0 to 15; with a minimum build height of 0 the chunk gets 16 ×
                // 16 × 100 = 25,600 writes, and a minimum of 100 or above writes nothing. The
                // false argument is passed as isMoving.
                for (int py = chunk.getMinBuildHeight(); py < FILL_HEIGHT; py++) {
                    chunk.setBlockState(new BlockPos(px, py, pz), this.fillBlock, false);
                }
            }
        }
    }

    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState structureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager templateManager) {}

    @Override public void createReferences(WorldGenLevel level, StructureManager structures, ChunkAccess chunk) {}
    @Override public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {}

    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(Holder<Biome> biome, StructureManager structures, MobCategory category, BlockPos pos) {
        // Returns an empty list, so no mob category has natural spawns here.
        return WeightedRandomList.create();
    }

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {}

    @Override
    public java.util.concurrent.CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // The chunk is returned as is, already completed; the slab comes later from buildSurface,
        // not from noise.
        return java.util.concurrent.CompletableFuture.completedFuture(chunk);
    }

    /**
     * Depth and sea level match the slab height, while the minimum Y stays 0 regardless of the
     * level's actual lower build limit.
     */
    @Override public int getGenDepth() { return FILL_HEIGHT; }
    @Override public int getSeaLevel() { return FILL_HEIGHT; }
    @Override public int getMinY() { return 0; }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        // Constant for all columns and heightmap types: y 100, one above the slab's top block.
        return FILL_HEIGHT;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        // A column of 100 fill states starting at y 0, covering y 0 to 99.
        BlockState[] states = new BlockState[FILL_HEIGHT];
        Arrays.fill(states, this.fillBlock);
        return new NoiseColumn(0, states);
    }

    @Override
    public void addDebugScreenInfo(List<String> list, RandomState random, BlockPos pos) {
        // Puts the fill state's string form on the debug screen as one line.
        list.add("DollSpaceChunkGenerator: " + this.fillBlock.toString());
    }
}
