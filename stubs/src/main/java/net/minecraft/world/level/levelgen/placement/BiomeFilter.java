// Stand-in for the host's net.minecraft.world.level.levelgen.placement.BiomeFilter: keeps a try only where the biome lists the feature.
package net.minecraft.world.level.levelgen.placement;

public class BiomeFilter extends PlacementModifier {
    private static final BiomeFilter INSTANCE = new BiomeFilter();

    public static BiomeFilter biome() {
        return INSTANCE;
    }
}
