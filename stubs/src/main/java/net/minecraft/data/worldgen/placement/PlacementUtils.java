// Stand-in for the host's net.minecraft.data.worldgen.placement.PlacementUtils: helpers for placed features.
package net.minecraft.data.worldgen.placement;

import java.util.List;
import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.HeightmapPlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;

public class PlacementUtils {
    public static final PlacementModifier HEIGHTMAP = HeightmapPlacement.onHeightmap(Heightmap.Types.MOTION_BLOCKING);

    /** The feature placed only where the spot is air. */
    public static <FC extends FeatureConfiguration, F extends Feature<FC>> Holder<PlacedFeature> onlyWhenEmpty(F feature, FC config) {
        return inlinePlaced(feature, config, BlockPredicateFilter.ONLY_EMPTY);
    }

    public static <FC extends FeatureConfiguration, F extends Feature<FC>> Holder<PlacedFeature> inlinePlaced(F feature, FC config, PlacementModifier... modifiers) {
        Holder<ConfiguredFeature<?, ?>> configured = Holder.direct(new ConfiguredFeature<>(feature, config));
        return Holder.direct(new PlacedFeature(configured, List.of(modifiers)));
    }

    /** Keeps a try only where the block is air. */
    public static final class BlockPredicateFilter extends PlacementModifier {
        /**
         * This filter is an empty nested class that holds no block predicate. In the game,
         * BlockPredicateFilter is its own class in the placement package, built with forPredicate
         * from a block predicate that tests for air.
         */
        static final BlockPredicateFilter ONLY_EMPTY = new BlockPredicateFilter();
    }
}
