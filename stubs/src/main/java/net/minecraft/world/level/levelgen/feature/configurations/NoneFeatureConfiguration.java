// Stand-in for the host's net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration: no settings.
package net.minecraft.world.level.levelgen.feature.configurations;

public final class NoneFeatureConfiguration implements FeatureConfiguration {
    public static final NoneFeatureConfiguration INSTANCE = new NoneFeatureConfiguration();

    private NoneFeatureConfiguration() {
    }
}
