// Stand-in for the host's net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration: place one block from a provider.
package net.minecraft.world.level.levelgen.feature.configurations;

import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public record SimpleBlockConfiguration(BlockStateProvider toPlace) implements FeatureConfiguration {
}
