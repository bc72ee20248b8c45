// Stand-in for the host's net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator: rolling terrain from seeded value noise: bedrock floor, stone, three dirt, grass, water up to sea level.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * This stub takes a seed and shapes terrain with its own value noise; Minecraft's generator reads
 * noise settings instead.
 */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    private static final int SEA_LEVEL = 63;
    private final long seed;

    public NoiseBasedChunkGenerator(BiomeSource biomeSource, long seed) {
        super(biomeSource);
        this.seed = seed;
    }

    /** Surface height: sea level plus up to 12 blocks of smoothed noise over 48-block cells. */
    public int surfaceY(int x, int z) {
        double n = noise(x / 48.0, z / 48.0) * 0.7 + noise(x / 16.0, z / 16.0) * 0.3;
        return SEA_LEVEL - 3 + (int) Math.round(n * 12.0);
    }

    private double noise(double x, double z) {
        long ix = (long) Math.floor(x), iz = (long) Math.floor(z);
        double fx = x - ix, fz = z - iz;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double a = hash(ix, iz), b = hash(ix + 1, iz), c = hash(ix, iz + 1), d = hash(ix + 1, iz + 1);
        return a + (b - a) * fx + (c - a) * fz + (a - b - c + d) * fx * fz;
    }

    private double hash(long x, long z) {
        long h = x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + seed;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return (h & 0xFFFFFFL) / (double) 0xFFFFFF;
    }

    private BlockState stateAt(int x, int y, int z, int minY) {
        int top = surfaceY(x, z);
        if (y == minY) return Blocks.BEDROCK.defaultBlockState();
        if (y < top - 3) return Blocks.STONE.defaultBlockState();
        if (y < top) return Blocks.DIRT.defaultBlockState();
        if (y == top) return top >= SEA_LEVEL ? Blocks.GRASS_BLOCK.defaultBlockState() : Blocks.SAND.defaultBlockState();
        if (y <= SEA_LEVEL) return Blocks.WATER.defaultBlockState();
        return null;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        // Minecraft returns the generator's codec; this stub always throws.
        throw new UnsupportedOperationException("The overworld generator is made by the server, not read from data");
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinBuildHeight();
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = Math.max(surfaceY(x0 + x, z0 + z), SEA_LEVEL);
                for (int y = minY; y <= top; y++) {
                    BlockState s = stateAt(x0 + x, y, z0 + z, minY);
                    if (s != null) chunk.setBlockState(pos.set(x, y, z), s, false);
                }
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Empty in this stub; Minecraft applies surface rules here.
     */
    @Override
    public void buildSurface(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    /**
     * Empty in this stub; Minecraft carves caves here.
     */
    @Override
    public void applyCarvers(WorldGenRegion region, long seed, RandomState random, BiomeManager biomeManager, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    /**
     * Empty in this stub; Minecraft spawns the chunk's first mobs here.
     */
    @Override
    public void spawnOriginalMobs(WorldGenRegion region) {
    }

    @Override
    public int getGenDepth() {
        // Fixed at 384 here, as are the minimum y at -64 and sea level at 63; Minecraft reads all
        // three from noise settings.
        return 384;
    }

    @Override
    public int getSeaLevel() {
        return SEA_LEVEL;
    }

    @Override
    public int getMinY() {
        return -64;
    }

    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        int top = surfaceY(x, z);
        boolean waterCounts = type == Heightmap.Types.WORLD_SURFACE || type == Heightmap.Types.WORLD_SURFACE_WG
                || type == Heightmap.Types.MOTION_BLOCKING || type == Heightmap.Types.MOTION_BLOCKING_NO_LEAVES;
        return (waterCounts ? Math.max(top, SEA_LEVEL) : top) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor level, RandomState random) {
        BlockState[] column = new BlockState[level.getHeight()];
        for (int i = 0; i < column.length; i++) column[i] = stateAt(x, level.getMinBuildHeight() + i, z, level.getMinBuildHeight());
        return new NoiseColumn(level.getMinBuildHeight(), column);
    }

    @Override
    public void addDebugScreenInfo(List<String> info, RandomState random, BlockPos pos) {
        info.add("Surface: " + surfaceY(pos.getX(), pos.getZ()));
    }
}
