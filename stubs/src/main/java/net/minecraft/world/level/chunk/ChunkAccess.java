// Stand-in for the host's net.minecraft.world.level.chunk.ChunkAccess: one 16-wide column of block states (kept per 16x16x16 section), block entities, biomes and structure data.
package net.minecraft.world.level.chunk;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import it.unimi.dsi.fastutil.longs.LongSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeResolver;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements net.minecraft.world.level.BlockGetter {
    protected final ChunkPos chunkPos;
    protected final LevelHeightAccessor levelHeightAccessor;
    // Section y index -> 4096 states (x + z*16 + y*256); a missing section or null entry is air.
    private final Map<Integer, BlockState[]> sections = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Set<BlockPos> lightSources = new HashSet<>();
    // One biome per 4x4 column of blocks (quart x, quart z).
    @SuppressWarnings("unchecked")
    private final Holder<Biome>[] biomes = new Holder[16];
    private final Map<Structure, StructureStart> structureStarts = new LinkedHashMap<>();
    private final Map<Structure, LongSet> structureReferences = new LinkedHashMap<>();
    private ChunkStatus status = ChunkStatus.EMPTY;
    protected volatile boolean unsaved;
    private long inhabitedTime;

    protected ChunkAccess(ChunkPos pos, LevelHeightAccessor heightAccessor) {
        this.chunkPos = pos;
        this.levelHeightAccessor = heightAccessor;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getHeight() {
        return levelHeightAccessor.getHeight();
    }

    @Override
    public int getMinBuildHeight() {
        return levelHeightAccessor.getMinBuildHeight();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return Blocks.AIR.defaultBlockState();
        BlockState[] section = sections.get(y >> 4);
        if (section == null) return Blocks.AIR.defaultBlockState();
        BlockState s = section[index(pos.getX(), y, pos.getZ())];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /**
     * Writes the state (x and z are taken within the chunk, so world or local coordinates both
     * work). Returns the old state, or null when nothing changed.
     */
    public BlockState setBlockState(BlockPos pos, BlockState state, boolean movedByPiston) {
        int y = pos.getY();
        if (isOutsideBuildHeight(y)) return null;
        int i = index(pos.getX(), y, pos.getZ());
        BlockState[] section = sections.get(y >> 4);
        BlockState old = section == null || section[i] == null ? Blocks.AIR.defaultBlockState() : section[i];
        if (old == state) return null;
        if (section == null) {
            if (state.isAir()) return null;
            section = new BlockState[4096];
            sections.put(y >> 4, section);
        }
        section[i] = state.isAir() ? null : state;
        BlockPos world = new BlockPos(chunkPos.getMinBlockX() + (pos.getX() & 15), y, chunkPos.getMinBlockZ() + (pos.getZ() & 15));
        if (state.getLightEmission() > 0) lightSources.add(world);
        else lightSources.remove(world);
        unsaved = true;
        return old;
    }

    private static int index(int x, int y, int z) {
        return (x & 15) | (z & 15) << 4 | (y & 15) << 8;
    }

    /** Positions in this chunk whose block gives off light. */
    public Set<BlockPos> getLightSources() {
        return Collections.unmodifiableSet(lightSources);
    }

    /** One above the highest block that counts for the heightmap kind, or the lowest y when none does. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Scans down from the highest filled section on every call, while the game's chunks read
        // stored heightmaps.
        int top = getHighestSectionPosition() + 16;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = Math.min(top, getMaxBuildHeight()) - 1; y >= getMinBuildHeight(); y--) {
            pos.set(x & 15, y, z & 15);
            if (type.isOpaque().test(getBlockState(pos))) return y + 1;
        }
        return getMinBuildHeight();
    }

    /** Lowest y of the highest section that holds anything but air. */
    public int getHighestSectionPosition() {
        int best = Integer.MIN_VALUE;
        for (Map.Entry<Integer, BlockState[]> e : sections.entrySet()) {
            if (e.getKey() > best) {
                for (BlockState s : e.getValue()) {
                    if (s != null) {
                        best = e.getKey();
                        break;
                    }
                }
            }
        }
        return best == Integer.MIN_VALUE ? getMinBuildHeight() : best << 4;
    }

    // ---- block entities ----

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(BlockEntity be) {
        // A previous entity at the same position is replaced without being marked removed, unlike
        // the game's chunks.
        blockEntities.put(be.getBlockPos(), be);
        unsaved = true;
    }

    public BlockEntity removeBlockEntity(BlockPos pos) {
        return blockEntities.remove(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return Collections.unmodifiableMap(blockEntities);
    }

    // ---- biomes ----

    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        // The quartY argument is ignored, so each 4x4 column has one biome, while the game's
        // chunks keep a biome for each 4x4x4 cell of every section.
        return biomes[(quartX & 3) + (quartZ & 3) * 4];
    }

    /** Asks the resolver for the biome of each 4x4 column, at sea height. */
    public void fillBiomesFromNoise(BiomeResolver resolver, Climate.Sampler sampler) {
        int qx0 = chunkPos.getMinBlockX() >> 2, qz0 = chunkPos.getMinBlockZ() >> 2;
        for (int qx = 0; qx < 4; qx++) {
            for (int qz = 0; qz < 4; qz++) {
                // Samples only quart y 16 (block y 64) and uses that biome for the whole column,
                // where the game's chunks fill biomes for every section.
                biomes[qx + qz * 4] = resolver.getNoiseBiome(qx0 + qx, 16, qz0 + qz, sampler);
            }
        }
    }

    // ---- structures ----

    public StructureStart getStartForStructure(Structure structure) {
        return structureStarts.get(structure);
    }

    public Map<Structure, StructureStart> getAllStarts() {
        return Collections.unmodifiableMap(structureStarts);
    }

    public void setAllStarts(Map<Structure, StructureStart> starts) {
        structureStarts.clear();
        structureStarts.putAll(starts);
        unsaved = true;
    }

    public Map<Structure, LongSet> getAllReferences() {
        return Collections.unmodifiableMap(structureReferences);
    }

    public void setAllReferences(Map<Structure, LongSet> refs) {
        structureReferences.clear();
        structureReferences.putAll(refs);
        unsaved = true;
    }

    // ---- status and bookkeeping ----

    public ChunkStatus getPersistedStatus() {
        return status;
    }

    public void setPersistedStatus(ChunkStatus status) {
        this.status = status;
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public long getInhabitedTime() {
        // Stays 0 in this stub because nothing changes it, while the game's chunks count the ticks
        // players spend near them.
        return inhabitedTime;
    }
}
