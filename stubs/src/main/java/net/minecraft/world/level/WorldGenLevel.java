// Stand-in for the host's net.minecraft.world.level.WorldGenLevel: the level view world generation writes through, with the world seed.
package net.minecraft.world.level;

public interface WorldGenLevel extends ServerLevelAccessor {
    long getSeed();
}
