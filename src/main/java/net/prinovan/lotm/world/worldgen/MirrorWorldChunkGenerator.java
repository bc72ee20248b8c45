package net.prinovan.lotm.world.worldgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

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
     * Serialises the biome source and a dimension key; the key is stored but the overworld itself
     * is always looked up by the fixed overworld key.
     */
    public static final Codec<MirrorWorldChunkGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                    BiomeSource.f_47888_.fieldOf("biome_source").forGetter(ChunkGenerator::m_62218_),
                    ResourceKey.m_195966_(Registries.f_256858_).fieldOf("dimension").forGetter(generator -> ((MirrorWorldChunkGenerator) generator).overworldKey))
            .apply(instance, MirrorWorldChunkGenerator::new));

    private final ResourceKey<Level> overworldKey;
    private ServerLevel overworld;

    public MirrorWorldChunkGenerator(BiomeSource biomeSource, ResourceKey<Level> overworldKey) {
        super(biomeSource);
        this.overworldKey = overworldKey;
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    /**
     * Resolves the overworld once, then caches it. Until the first call with a region whose server
     * is non-null, the field stays null and the height, sea level and structure methods fall back
     * to fixed values.
     */
    private ServerLevel getOverworld(WorldGenRegion region) {
        if (overworld == null) {
            MinecraftServer server = region.m_7654_();
            if (server != null) {
                overworld = server.m_129880_(Level.f_46428_);
            }
        }
        return overworld;
    }

    @Override
    public void m_213679_(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {
        // No carving for mirror world
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk) {
        ServerLevel overworldLevel = getOverworld(region);
        if (overworldLevel != null) {
            // Copies every block of the matching overworld chunk column, from the overworld's min
            // Y up to its top, into this chunk at the same local x, y, z. With the defaults that
            // is 16 x 16 x 384 = 98,304 positions per chunk.
            ChunkAccess overworldChunk = overworldLevel.m_6325_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = overworldLevel.m_141937_(); y < overworldLevel.m_151558_(); y++) {
                        pos.m_122178_(x, y, z);
                        BlockState state = overworldChunk.m_8055_(pos);
                        chunk.m_6978_(pos, state, false);
                    }
                }
            }
        }
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
        // No spawning for mirror world
    }

    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random, StructureManager structures, ChunkAccess chunk) {
        // Returns the chunk untouched; its blocks are filled later from the overworld during the
        // surface step.
        return CompletableFuture.completedFuture(chunk);
    }

    @Override
    public int m_6331_() {
        // These fallbacks (384 high, min Y -64, sea level 63) are used only before the overworld
        // is cached, so the reported size can change once it resolves.
        return overworld != null ? overworld.m_141928_() : 384;
    }

    @Override
    public int m_142062_() {
        return overworld != null ? overworld.m_141937_() : -64;
    }

    @Override
    public int m_6337_() {
        return overworld != null ? overworld.m_5736_() : 63;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor height, RandomState random) {
        if (overworld != null) {
            // When the overworld is cached, the column has full height but every entry is left
            // null; before that it is empty.
            return new NoiseColumn(height.m_141937_(), new BlockState[height.m_141928_()]);
        }
        return new NoiseColumn(height.m_141937_(), new BlockState[0]);
    }

    @Override
    public void m_213600_(List<String> list, RandomState randomState, BlockPos blockPos) {
        list.add("Mirror Dimension: Mirroring Overworld");
        if (overworld != null) {
            list.add("Original Height: " + overworld.m_141928_());
            list.add("Original Min Y: " + overworld.m_141937_());
            list.add("Sea Level: " + overworld.m_5736_());
        } else {
            list.add("Status: Overworld reference not initialized");
        }
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types types, LevelHeightAccessor levelHeightAccessor, RandomState randomState) {
        if (overworld != null) {
            // Reads the live overworld heightmap at the same x and z, so heights follow the
            // overworld's current state rather than this dimension's chunks.
            return overworld.m_6924_(types, x, z);
        }
        return levelHeightAccessor.m_141937_();
    }
    @Override
    public void m_255037_(RegistryAccess registryAccess, ChunkGeneratorStructureState chunkGeneratorStructureState, StructureManager structureManager, ChunkAccess chunk, StructureTemplateManager structureTemplateManager) {
        if (overworld != null) {
            ChunkAccess overworldChunk = overworld.m_6325_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            // Copies the overworld chunk's structure starts and references so structure lookups
            // here match the overworld. This is skipped entirely while the overworld is not
            // cached.
            chunk.m_8040_(overworldChunk.m_6633_());
            chunk.m_62737_(overworldChunk.m_62769_());
        }
    }

    @Override
    public void m_223076_(WorldGenLevel level, StructureManager structureManager, ChunkAccess chunk) {
        if (overworld != null) {
            ChunkAccess overworldChunk = overworld.m_6325_(chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_);
            chunk.m_62737_(overworldChunk.m_62769_());
        }
    }
}
