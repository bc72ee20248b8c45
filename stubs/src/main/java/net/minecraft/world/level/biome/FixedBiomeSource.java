// Stand-in for the host's net.minecraft.world.level.biome.FixedBiomeSource: the same biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryOps;

public class FixedBiomeSource extends BiomeSource {
    /** {"biome": "<biome id>"}, read against the server's biomes (type "minecraft:fixed"). */
    public static final MapCodec<FixedBiomeSource> CODEC = RegistryOps.holderCodec(Registries.BIOME).fieldOf("biome")
            .xmap(FixedBiomeSource::new, source -> source.biome);

    private final Holder<Biome> biome;

    public FixedBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return Stream.of(biome);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return biome;
    }
}
