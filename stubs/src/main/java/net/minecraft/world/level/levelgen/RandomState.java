// Stand-in for the host's net.minecraft.world.level.levelgen.RandomState: the seeded random sources and climate sampler world generation uses.
package net.minecraft.world.level.levelgen;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Climate;

public class RandomState {
    private final long seed;
    private final Climate.Sampler sampler;

    public RandomState(long seed) {
        this.seed = seed;
        this.sampler = new Climate.Sampler(seed);
    }

    public static RandomState create(long seed) {
        return new RandomState(seed);
    }

    public Climate.Sampler sampler() {
        return sampler;
    }

    /** A random source seeded from the world seed and the chunk. */
    public RandomSource forChunk(int chunkX, int chunkZ) {
        return new LegacyRandomSource(seed ^ (chunkX * 341873128712L + chunkZ * 132897987541L));
    }
}
