// Stand-in for the host's net.minecraft.world.level.levelgen.LegacyRandomSource: the seeded 48-bit linear
// congruential random source, which is the generator java.util.Random runs.
package net.minecraft.world.level.levelgen;

import java.util.Random;
import net.minecraft.util.RandomSource;

public class LegacyRandomSource extends RandomSource.JavaRandom {
    public LegacyRandomSource(long seed) {
        super(new Random(seed));
    }
}
