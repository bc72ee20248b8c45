/*
 * Defines the mod's worldgen data-generation entries: an illusion-crystal ore vein and a
 * midnight-beauty flower patch as configured features, plus one placed feature for each that sets
 * how often and where it is attempted. bootstrapConfigured registers the configured features under
 * their CONFIGURED keys. bootstrapPlaced resolves them by those same keys, so the configured
 * registry must be built before the placed one.
 */
package net.prinovan.lotm.world.worldgen;

import java.util.List;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.worldgen.BootstrapContext;
import net.minecraft.data.worldgen.placement.PlacementUtils;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.VerticalAnchor;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.OreConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.RandomPatchConfiguration;
import net.minecraft.world.level.levelgen.feature.configurations.SimpleBlockConfiguration;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;
import net.minecraft.world.level.levelgen.placement.BiomeFilter;
import net.minecraft.world.level.levelgen.placement.CountPlacement;
import net.minecraft.world.level.levelgen.placement.HeightRangePlacement;
import net.minecraft.world.level.levelgen.placement.InSquarePlacement;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.placement.RarityFilter;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockMatchTest;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;
import net.prinovan.lotm.init.BlockInit;

public class ModWorldgenBootstrap {

    /**
     * Configured id that bootstrapPlaced resolves with getOrThrow when building
     * ILLUSION_CRYSTAL_PLACED.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> ILLUSION_CRYSTAL_CONFIGURED =
            ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("lotm", "illusion_crystal_placer"));

    public static final ResourceKey<PlacedFeature> ILLUSION_CRYSTAL_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("lotm", "illusion_crystal_placer_placed"));

    /**
     * Configured id that bootstrapPlaced resolves when building MIDNIGHT_BEAUTY_PLACED.
     */
    public static final ResourceKey<ConfiguredFeature<?, ?>> MIDNIGHT_BEAUTY_CONFIGURED =
            ResourceKey.create(Registries.CONFIGURED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("lotm", "midnight_beauty"));

    public static final ResourceKey<PlacedFeature> MIDNIGHT_BEAUTY_PLACED =
            ResourceKey.create(Registries.PLACED_FEATURE,
                    ResourceLocation.fromNamespaceAndPath("lotm", "midnight_beauty_placed"));

    public static void bootstrapConfigured(BootstrapContext<ConfiguredFeature<?, ?>> context) {
        // The rule test matches only deepslate diamond ore. Each vein replaces just that block and
        // leaves every other block in its volume unchanged, so illusion crystal appears only where
        // deepslate diamond ore is present.
        RuleTest deepslateReplaceables = new BlockMatchTest(Blocks.DEEPSLATE_DIAMOND_ORE);

        OreConfiguration.TargetBlockState illusionCrystalTarget =
                OreConfiguration.target(deepslateReplaceables,
                        ((Block) BlockInit.ILLUSION_CRYSTAL_ORE.get()).defaultBlockState());

        // 16 is the vein size handed to the ore feature; the single target means one replacement
        // rule for every block the vein covers.
        OreConfiguration config = new OreConfiguration(
                List.of(illusionCrystalTarget),
                16
        );

        context.register(ILLUSION_CRYSTAL_CONFIGURED, new ConfiguredFeature<>(Feature.ORE, config));

        // Each of the 32 tries picks a spot up to 6 blocks away horizontally and 2 vertically from
        // the patch origin. onlyWhenEmpty wraps the single-block feature so the flower is set only
        // into air, never over an existing block.
        RandomPatchConfiguration flowerConfig = new RandomPatchConfiguration(
                32,                 // tries
                6,                  // xz spread
                2,                  // y spread
                PlacementUtils.onlyWhenEmpty(Feature.SIMPLE_BLOCK, new SimpleBlockConfiguration(
                        BlockStateProvider.simple((Block) BlockInit.MIDNIGHT_BEAUTY.get())
                ))
        );

        // Registered as a flower feature, so it is driven by the random-patch settings above.
        context.register(MIDNIGHT_BEAUTY_CONFIGURED, new ConfiguredFeature<>(Feature.FLOWER, flowerConfig));
    }

    public static void bootstrapPlaced(BootstrapContext<PlacedFeature> context) {
        // getOrThrow fails if a configured key was not registered earlier in the same build.
        HolderGetter<ConfiguredFeature<?, ?>> configuredFeatures = context.lookup(Registries.CONFIGURED_FEATURE);

        // Per chunk, 20 attempts are made. Each is moved to a random x and z inside the chunk and
        // a uniform height from -64 to 32 inclusive, then kept only if the biome there lists this
        // placed feature.
        context.register(ILLUSION_CRYSTAL_PLACED, new PlacedFeature(
                configuredFeatures.getOrThrow(ILLUSION_CRYSTAL_CONFIGURED),
                List.of(
                        CountPlacement.of(20),
                        InSquarePlacement.spread(),
                        HeightRangePlacement.uniform(VerticalAnchor.absolute(-64), VerticalAnchor.absolute(32)),
                        BiomeFilter.biome()
                )
        ));

        // The rarity filter lets the chain continue in about one chunk out of 32.
        // PlacementUtils.HEIGHTMAP then moves the point up to the surface heightmap, so the biome
        // check and the patch both happen at ground level.
        context.register(MIDNIGHT_BEAUTY_PLACED, new PlacedFeature(
                configuredFeatures.getOrThrow(MIDNIGHT_BEAUTY_CONFIGURED),
                List.of(
                        RarityFilter.onAverageOnceEvery(32),  // one patch per 32 chunks on average
                        InSquarePlacement.spread(),
                        PlacementUtils.HEIGHTMAP,
                        BiomeFilter.biome()
                )
        ));
    }
}
