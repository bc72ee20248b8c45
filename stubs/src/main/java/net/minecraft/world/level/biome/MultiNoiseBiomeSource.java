// Stand-in for the host's net.minecraft.world.level.biome.MultiNoiseBiomeSource: picks, at each place, the biome whose climate point is nearest the sampled climate.
package net.minecraft.world.level.biome;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class MultiNoiseBiomeSource extends BiomeSource {
    /** Written and read as the list of biome ids; each biome's climate point is spread evenly by its place in the list. */
    public static final MapCodec<MultiNoiseBiomeSource> CODEC = Codec.STRING.listOf().fieldOf("biomes").xmap(
            ids -> {
                // Decoding always throws; vanilla reads a list of biomes with climate parameters,
                // or a named preset.
                throw new IllegalStateException("Multi-noise biome sources are made by the server from its biome registry");
            },
            src -> src.parameters.values().stream().map(p -> p.getSecond().unwrapKey().map(k -> k.location().toString()).orElse("")).toList());

    private final Climate.ParameterList<Holder<Biome>> parameters;

    public MultiNoiseBiomeSource(Climate.ParameterList<Holder<Biome>> parameters) {
        this.parameters = parameters;
    }

    /** A source over the given biomes, their climate points spread around the climate circle. */
    public static MultiNoiseBiomeSource createFromList(List<Holder<Biome>> biomes) {
        List<Pair<Climate.ParameterPoint, Holder<Biome>>> points = new ArrayList<>();
        for (int i = 0; i < biomes.size(); i++) {
            double a = 2 * Math.PI * i / Math.max(1, biomes.size());
            points.add(Pair.of(new Climate.ParameterPoint((float) Math.cos(a) * 0.5F, (float) Math.sin(a) * 0.5F), biomes.get(i)));
        }
        return new MultiNoiseBiomeSource(new Climate.ParameterList<>(points));
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        return parameters.values().stream().map(Pair::getSecond);
    }

    @Override
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler) {
        return parameters.findValue(sampler.sample(quartX, quartY, quartZ));
    }
}
