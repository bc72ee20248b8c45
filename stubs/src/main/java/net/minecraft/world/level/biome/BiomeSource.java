// Stand-in for the host's net.minecraft.world.level.biome.BiomeSource: gives a biome for each place; lists the biomes it can give.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public abstract class BiomeSource implements BiomeResolver {
    /** Biome sources by their registered type (BuiltInRegistries.BIOME_SOURCE), under "type". */
    public static final Codec<BiomeSource> CODEC = byName(BuiltInRegistries.BIOME_SOURCE).dispatchStable(BiomeSource::codec, Function.identity());

    private Set<Holder<Biome>> possibleBiomes;

    protected BiomeSource() {
    }

    protected abstract MapCodec<? extends BiomeSource> codec();

    protected abstract Stream<Holder<Biome>> collectPossibleBiomes();

    @Override
    public abstract Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ, Climate.Sampler sampler);

    public Set<Holder<Biome>> possibleBiomes() {
        // Filled lazily without locking and handed out mutable; vanilla memoizes an immutable set.
        if (possibleBiomes == null) possibleBiomes = collectPossibleBiomes().collect(Collectors.toCollection(LinkedHashSet::new));
        return possibleBiomes;
    }

    static <T> Codec<T> byName(Registry<T> registry) {
        return Codec.STRING.xmap(s -> registry.get(ResourceLocation.parse(s)), v -> String.valueOf(registry.getKey(v)));
    }
}
