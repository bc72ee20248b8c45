/*
 * Wraps a multi-noise biome source and forces the jagged peaks biome inside a circle around a
 * fixed point, deferring to the wrapped source everywhere else. The codec serializes only the
 * wrapped source, under the key "fallback". The peaks holder is looked up lazily from the
 * fallback's possible biomes and kept in a field. If the fallback never lists jagged peaks, the
 * lookup yields null, and both the possible-biome list and sampling come entirely from the wrapped
 * source.
 */
package net.prinovan.lotm.util.SpiritWorld;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;

public class SpiritWorldBiomeSource extends BiomeSource {
    /**
     * Centre of the circle in block coordinates; getNoiseBiome converts biome coordinates to
     * blocks before subtracting these.
     */
    private static final double VOLCANO_CENTER_X = 4444.0;
    private static final double VOLCANO_CENTER_Z = 4444.0;
    /**
     * Radius in biome units, about 1100 blocks, because the block-space distance is divided by 4
     * before the comparison.
     */
    private static final double MOUNTAIN_RADIUS_BIOME = 275.0;

    public static final MapCodec<SpiritWorldBiomeSource> CODEC = RecordCodecBuilder.mapCodec(
            instance -> instance.group(
                    MultiNoiseBiomeSource.CODEC.fieldOf("fallback")
                            .forGetter(src -> src.fallback)
            ).apply(instance, SpiritWorldBiomeSource::new)
    );

    private final MultiNoiseBiomeSource fallback;
    /**
     * Null until a lookup finds the holder; if the fallback has no jagged peaks it stays null and
     * the search is repeated on every call.
     */
    private Holder<Biome> jaggedPeaksHolder = null;

    public SpiritWorldBiomeSource(MultiNoiseBiomeSource fallback) {
        this.fallback = fallback;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    protected Stream<Holder<Biome>> collectPossibleBiomes() {
        Stream<Holder<Biome>> fallbackStream = fallback.possibleBiomes().stream();
        Holder<Biome> peaks = getJaggedPeaksHolder();
        if (peaks != null) {
            // The holder is taken from the fallback's own list, so distinct drops the second copy.
            return Stream.concat(fallbackStream, Stream.of(peaks)).distinct();
        }
        return fallbackStream.distinct();
    }

    @Override
    public Holder<Biome> getNoiseBiome(int biomeX, int biomeY, int biomeZ, Climate.Sampler sampler) {
        // Biome coordinates are quarter-block units, so multiplying by 4 gives block coordinates;
        // biomeX 1111 gives 4444, which lies on the centre's x line.
        double bx = (double) biomeX * 4 - VOLCANO_CENTER_X;
        double bz = (double) biomeZ * 4 - VOLCANO_CENTER_Z;
        // Dividing by 4 returns the distance to biome units: a point 1000 blocks from the centre
        // gives 250, inside the 275 radius. biomeY is ignored, so the whole column is peaks at
        // every height.
        double distBiome = Math.sqrt(bx * bx + bz * bz) / 4.0;

        if (distBiome <= MOUNTAIN_RADIUS_BIOME) {
            Holder<Biome> peaks = getJaggedPeaksHolder();
            if (peaks != null) return peaks;
        }

        return fallback.getNoiseBiome(biomeX, biomeY, biomeZ, sampler);
    }

    private Holder<Biome> getJaggedPeaksHolder() {
        if (jaggedPeaksHolder != null) return jaggedPeaksHolder;

        var jaggedPeaksId = Biomes.JAGGED_PEAKS.location();
        jaggedPeaksHolder = fallback.possibleBiomes().stream()
                .filter(h -> h.unwrapKey().map(k -> k.location().equals(jaggedPeaksId)).orElse(false))
                .findFirst()
                .orElse(null);
        return jaggedPeaksHolder;
    }
}
