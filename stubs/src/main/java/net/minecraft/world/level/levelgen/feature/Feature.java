// Stand-in for the host's net.minecraft.world.level.levelgen.feature.Feature: a kind of world-generation feature (ore, flower patch, single block).
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.feature.configurations.FeatureConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;

/**
 * Only four kinds and no placing logic here; Minecraft's Feature is abstract, takes a codec and
 * places blocks.
 */
public class Feature<FC extends FeatureConfiguration> {
    public static final Feature<OreConfiguration> ORE = register("ore", new Feature<>());
    public static final Feature<RandomPatchConfiguration> FLOWER = register("flower", new Feature<>());
    public static final Feature<RandomPatchConfiguration> RANDOM_PATCH = register("random_patch", new Feature<>());
    public static final Feature<SimpleBlockConfiguration> SIMPLE_BLOCK = register("simple_block", new Feature<>());

    private static <C extends FeatureConfiguration, F extends Feature<C>> F register(String id, F feature) {
        return Registry.register(BuiltInRegistries.FEATURE, ResourceLocation.withDefaultNamespace(id), feature);
    }
}
