// Stand-in for the host's net.minecraft.world.level.biome.Biomes: the keys of the game's biomes, with the climate each gets when the server fills its registry.
package net.minecraft.world.level.biome;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Biomes {
    /**
     * The game's Biomes holds only keys; this climate table exists only in the stub. It must be
     * declared above the keys so that register finds it filled in.
     */
    private static final Map<ResourceKey<Biome>, float[]> CLIMATES = new LinkedHashMap<>();

    public static final ResourceKey<Biome> THE_VOID = register("the_void", 0.5F, 0.5F);
    public static final ResourceKey<Biome> PLAINS = register("plains", 0.8F, 0.4F);
    public static final ResourceKey<Biome> DESERT = register("desert", 2.0F, 0.0F);
    public static final ResourceKey<Biome> FOREST = register("forest", 0.7F, 0.8F);
    public static final ResourceKey<Biome> TAIGA = register("taiga", 0.25F, 0.8F);
    public static final ResourceKey<Biome> SWAMP = register("swamp", 0.8F, 0.9F);
    public static final ResourceKey<Biome> JUNGLE = register("jungle", 0.95F, 0.9F);
    public static final ResourceKey<Biome> SAVANNA = register("savanna", 2.0F, 0.0F);
    public static final ResourceKey<Biome> SNOWY_PLAINS = register("snowy_plains", 0.0F, 0.5F);
    public static final ResourceKey<Biome> JAGGED_PEAKS = register("jagged_peaks", -0.7F, 0.9F);
    public static final ResourceKey<Biome> OCEAN = register("ocean", 0.5F, 0.5F);
    public static final ResourceKey<Biome> RIVER = register("river", 0.5F, 0.5F);
    public static final ResourceKey<Biome> BEACH = register("beach", 0.8F, 0.4F);
    public static final ResourceKey<Biome> NETHER_WASTES = register("nether_wastes", 2.0F, 0.0F);
    public static final ResourceKey<Biome> THE_END = register("the_end", 0.5F, 0.5F);

    private static ResourceKey<Biome> register(String name, float temperature, float downfall) {
        ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, ResourceLocation.withDefaultNamespace(name));
        CLIMATES.put(key, new float[]{temperature, downfall});
        return key;
    }

    /** Every vanilla biome key with a biome of its climate (no precipitation where it is hot and dry). */
    public static Map<ResourceKey<Biome>, Biome> vanillaBiomes() {
        Map<ResourceKey<Biome>, Biome> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceKey<Biome>, float[]> e : CLIMATES.entrySet()) {
            float t = e.getValue()[0], d = e.getValue()[1];
            // Precipitation here follows downfall above zero alone, so the_void and the_end get
            // precipitation, which the game's own biome data turns off.
            out.put(e.getKey(), new Biome(t, d, d > 0.0F, MobSpawnSettings.EMPTY));
        }
        return out;
    }
}
