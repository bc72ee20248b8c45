// Stand-in for the host's net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration: the settings of a feature.
package net.minecraft.world.level.levelgen.feature.configurations;

public interface FeatureConfiguration {
}
