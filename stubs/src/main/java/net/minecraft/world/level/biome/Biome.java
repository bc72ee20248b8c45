// Stand-in for the host's net.minecraft.world.level.biome.Biome: a biome's climate and mob spawn settings (data-driven, in the server's registry).
package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;

public class Biome {
    private final float temperature;
    private final float downfall;
    private final boolean hasPrecipitation;
    private final MobSpawnSettings mobSettings;

    public Biome(float temperature, float downfall, boolean hasPrecipitation, MobSpawnSettings mobSettings) {
        this.temperature = temperature;
        this.downfall = downfall;
        this.hasPrecipitation = hasPrecipitation;
        this.mobSettings = mobSettings;
    }

    /** Reads the climate fields of a biome data file; spawns are not read. */
    public static Biome fromJson(JsonObject json) {
        // Missing fields get defaults here; vanilla's codec requires temperature and downfall and
        // also reads spawners.
        float t = json.has("temperature") ? json.get("temperature").getAsFloat() : 0.8F;
        float d = json.has("downfall") ? json.get("downfall").getAsFloat() : 0.4F;
        boolean p = !json.has("has_precipitation") || json.get("has_precipitation").getAsBoolean();
        return new Biome(t, d, p, MobSpawnSettings.EMPTY);
    }

    public MobSpawnSettings getMobSettings() {
        return mobSettings;
    }
}
