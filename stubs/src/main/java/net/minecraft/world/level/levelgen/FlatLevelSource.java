// Stand-in for the host's net.minecraft.world.level.levelgen.FlatLevelSource: the superflat generator. The mod only
// asks whether a level's generator is one; the stand-in server makes none, so no level here has one.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;

public abstract class FlatLevelSource extends ChunkGenerator {
    protected FlatLevelSource(BiomeSource biomeSource) {
        super(biomeSource);
    }
}
