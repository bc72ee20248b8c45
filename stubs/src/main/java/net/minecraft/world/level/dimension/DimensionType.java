// Stand-in for the host's net.minecraft.world.level.dimension.DimensionType: a dimension's fixed traits (height range, sky light, ceiling, scale).
package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;
import java.util.OptionalLong;

/**
 * This stub keeps twelve fields; Minecraft's record also holds the infiniburn tag, effects
 * location and monster settings.
 */
public record DimensionType(OptionalLong fixedTime, boolean hasSkyLight, boolean hasCeiling, boolean ultraWarm, boolean natural,
                            double coordinateScale, boolean bedWorks, boolean respawnAnchorWorks, int minY, int height, int logicalHeight,
                            float ambientLight) {
    public static final DimensionType OVERWORLD = new DimensionType(OptionalLong.empty(), true, false, false, true, 1.0, true, false, -64, 384, 384, 0.0F);
    public static final DimensionType NETHER = new DimensionType(OptionalLong.of(18000L), false, true, true, false, 8.0, false, true, 0, 256, 128, 0.1F);
    public static final DimensionType END = new DimensionType(OptionalLong.of(6000L), false, false, false, false, 1.0, false, false, 0, 256, 256, 0.0F);

    /** Reads a dimension_type data file; fields it lacks take the overworld's values. */
    public static DimensionType fromJson(JsonObject json) {
        // Minecraft's dimension_type codec instead rejects a file that lacks required fields such
        // as min_y or height.
        DimensionType d = OVERWORLD;
        return new DimensionType(
                json.has("fixed_time") ? OptionalLong.of(json.get("fixed_time").getAsLong()) : OptionalLong.empty(),
                json.has("has_skylight") ? json.get("has_skylight").getAsBoolean() : d.hasSkyLight,
                json.has("has_ceiling") ? json.get("has_ceiling").getAsBoolean() : d.hasCeiling,
                json.has("ultrawarm") ? json.get("ultrawarm").getAsBoolean() : d.ultraWarm,
                json.has("natural") ? json.get("natural").getAsBoolean() : d.natural,
                json.has("coordinate_scale") ? json.get("coordinate_scale").getAsDouble() : d.coordinateScale,
                json.has("bed_works") ? json.get("bed_works").getAsBoolean() : d.bedWorks,
                json.has("respawn_anchor_works") ? json.get("respawn_anchor_works").getAsBoolean() : d.respawnAnchorWorks,
                json.has("min_y") ? json.get("min_y").getAsInt() : d.minY,
                json.has("height") ? json.get("height").getAsInt() : d.height,
                json.has("logical_height") ? json.get("logical_height").getAsInt() : d.logicalHeight,
                json.has("ambient_light") ? json.get("ambient_light").getAsFloat() : d.ambientLight);
    }

    public boolean hasFixedTime() {
        return fixedTime.isPresent();
    }

    /** Fraction of the day (0..1, 0 = noon) for a day time, as the sun is placed. */
    public float timeOfDay(long dayTime) {
        double d = frac(fixedTime.orElse(dayTime) / 24000.0 - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }

    public int moonPhase(long dayTime) {
        return (int) (Math.floorMod(dayTime / 24000L, 8L));
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }
}
