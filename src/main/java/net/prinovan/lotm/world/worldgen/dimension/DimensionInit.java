package net.prinovan.lotm.world.worldgen.dimension;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.prinovan.lotm.world.worldgen.ConcealedSpaceChunkGenerator;
import net.prinovan.lotm.world.worldgen.DollSpaceChunkGenerator;
import net.prinovan.lotm.world.worldgen.SpiritWorldChunkGenerator;

/**
 * Keys of the spirit world. The dimension and its type are data (data/lotm/dimension/spirit_world.json
 * and data/lotm/dimension_type/spirit_world.json), which the server reads at start to create the
 * level; the only thing registered from code is each generator's codec, under the type name the
 * dimension data gives ("lotm:spirit_world").
 */
public class DimensionInit {
    /**
     * This id's path is also the spirit world generator's registry name, so the level key and the
     * generator type both read "lotm:spirit_world".
     */
    public static final ResourceLocation SPIRIT_WORLD_ID = ResourceLocation.fromNamespaceAndPath("lotm", "spirit_world");

    /** The spirit world level: compare with level.dimension() or pass to server.getLevel. */
    public static final ResourceKey<Level> SPIRIT_WORLD_LEVEL_KEY = ResourceKey.create(Registries.DIMENSION, SPIRIT_WORLD_ID);

    /**
     * Chunk generator types, each under the name its dimension data gives as the generator's
     * "type"; the generator's codec() returns this same codec, so it saves back under that name.
     */
    public static final DeferredRegister<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "lotm");

    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<SpiritWorldChunkGenerator>> SPIRIT_WORLD_GENERATOR =
            CHUNK_GENERATORS.register(SPIRIT_WORLD_ID.getPath(), () -> SpiritWorldChunkGenerator.CODEC);

    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<ConcealedSpaceChunkGenerator>> CONCEALED_SPACE_GENERATOR =
            CHUNK_GENERATORS.register(ConcealedSpaceChunkGenerator.ID.getPath(), () -> ConcealedSpaceChunkGenerator.CODEC);

    public static final DeferredHolder<MapCodec<? extends ChunkGenerator>, MapCodec<DollSpaceChunkGenerator>> DOLL_SPACE_GENERATOR =
            CHUNK_GENERATORS.register(DollSpaceChunkGenerator.ID.getPath(), () -> DollSpaceChunkGenerator.CODEC);

    /**
     * Call this once, with the mod event bus, during mod construction. Until the registry fills,
     * the holders above stay unbound, and the dimension data cannot resolve its generator "type".
     */
    public static void register(IEventBus eventBus) {
        CHUNK_GENERATORS.register(eventBus);
    }
}
