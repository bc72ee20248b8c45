// Stand-in for the host's net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration: tries, spread and the feature placed per try.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public record RandomPatchConfiguration(int tries, int xzSpread, int ySpread, Holder<PlacedFeature> feature) implements FeatureConfiguration {
}
