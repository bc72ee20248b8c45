/*
 * Generates the Spirit World dimension from hash-based value noise and runs its mob spawning.
 * Terrain centres on an underworld at (-4444, -4444): a basin of radius 1600 with a noisy floor,
 * walled by a ring that rises to Y 850 and is carved into ledge cavities joined by shafts. Farther
 * out lie noise-chosen surface zones, plains pits rimmed by waterfalls and ten square mountain
 * regions. fillFromNoise only lays the bottom three layers; buildSurface then writes everything
 * else in numbered phases, where later phases overwrite earlier ones, and applyBiomeDecoration
 * drops a vanilla structure template into about one chunk in twenty beyond 1800 blocks. The nested
 * SpiritWorldSpawnHandler spawns mobs on new chunks and every 100 server ticks, filters and buffs
 * each newly added mob by its Y band, and keeps per-chunk mob counts in a shared map that joins
 * raise, deaths lower and periodic pruning clears.
 */
package net.prinovan.lotm.world.worldgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.Unit;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.LegacyRandomSource;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.prinovan.lotm.LOTM;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.entity.Mobs.InterdimensionalHunterEntity;
import net.prinovan.lotm.entity.Mobs.WanderingEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BlockInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

import org.jetbrains.annotations.NotNull;

/**
 * Most vanilla generation hooks are overridden to do nothing or little. Terrain comes from
 * per-column formulas that depend on block coordinates and the configured height setting, with
 * constant noise seeds and no world seed, so every world using this generator gets the same
 * terrain for the same setting.
 */
public class SpiritWorldChunkGenerator extends ChunkGenerator {

    /**
     * Serialises the generator as two fields, "biome_source" and "dimension"; decoding passes them
     * to the constructor in that order, and the overworldKey getter writes the dimension back.
     */
    public static final MapCodec<SpiritWorldChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            ResourceKey.codec(Registries.DIMENSION).fieldOf("dimension").forGetter(g -> g.overworldKey)
    ).apply(instance, SpiritWorldChunkGenerator::new));

    // ---------------------------------------------------------------------------
    // Underworld
    // ---------------------------------------------------------------------------
    public static final double UNDERWORLD_CENTER_X  = -4444.0;
    /**
     * Together with the X constant this is the underworld centre in block coordinates; every
     * distance test in this class and its spawn handler measures horizontal distance from this
     * point.
     */
    public static final double UNDERWORLD_CENTER_Z  = -4444.0;
    /**
     * Distance from the centre at which the ring crest sits: getRingFactor reaches 1 here, and
     * columns nearer than this count as the basin interior for the floor, ceiling barrier and
     * ledge cavities.
     */
    public static final double RING_RADIUS           = 1600.0;
    /**
     * Half-width of the ring slope: the ring factor falls to 0 at 1600 ± 600, so at its base the
     * ring covers distances 1000 to 2200.
     */
    public static final double RING_WIDTH            = 600.0;
    /**
     * Equals RING_RADIUS + RING_WIDTH; inside it getZoneType returns -1 and isElevatedZone returns
     * false, so no surface zone overlaps the ring's outer foot.
     */
    public static final double UNDERWORLD_EXCLUSION  = 2200.0;
    /**
     * Ring crest height; ring surface Y = 64 + 786 × ringFactor, and the inner wall and ceiling
     * barrier reach up to this height.
     */
    private static final double PEAK_Y               = 850.0;
    private static final double BASE_Y               = 64.0;
    /**
     * Widens the outer slope with height inside isInsideUnderworldAtY: at Y 850 the slope
     * half-width is 600 × 1.55 = 930 instead of 600.
     */
    private static final double FLARE_STRENGTH        = 0.55;
    /**
     * Exponent applied to the linear ring falloff; below 1 it bulges the slope outward, e.g. a
     * linear 0.5 becomes 0.5^0.6 ≈ 0.66.
     */
    private static final double EDGE_SHARPNESS        = 0.60;
    /**
     * Columns farther than this skip the ring, floor and cavity precomputation in Phase 1 and are
     * then ignored by Phases 6 and 7.
     */
    private static final double MAX_INFLUENCE_DIST    = 2250.0;
    /**
     * Chunks whose middle lies closer than this to the centre never receive a structure template
     * in applyBiomeDecoration.
     */
    private static final double STRUCTURE_EXCLUSION   = 1800.0;
    /**
     * Public and mutable: the most mobs one spawn pass may add near a player, or in a new chunk,
     * inside the basin disc, against 3 or 2 elsewhere.
     */
    public static int UNDERWORLD_SPAWN_MULTIPLIER    = 5;

    // ---------------------------------------------------------------------------
    // Mountain regions
    // ---------------------------------------------------------------------------

    private static final int[][] MOUNTAIN_REGIONS = {
            { -200, -200, 1001 }, { 300, -250, 1002 }, { -300,  200, 1003 },
            { 500,  400, 1004 }, { -500,  400, 1005 }, { 600, -200, 1006 },
            { -600, -400, 1007 }, { 300,  600, 1008 }, { -600,  550, 1009 },
            { 700,  200, 1010 },
    };
    /**
     * Each MOUNTAIN_REGIONS row is {chunkX, chunkZ, seed}. A chunk belongs to a region when both
     * its chunk coordinates are within 50 of the row's, a 101 × 101 chunk square, and buildSurface
     * multiplies the first two by 16 to get the region centre in blocks.
     */
    private static final int    MOUNTAIN_REGION_HALF   = 50;
    private static final double MOUNTAIN_PEAK_Y_MIN    = 500.0;
    private static final double MOUNTAIN_PEAK_Y_MAX    = 600.0;

    /**
     * Despite the name, only measures distance from the underworld centre: true when (worldX,
     * worldZ) is within 1600 blocks, inclusive, without consulting MOUNTAIN_REGIONS. The spawn
     * code uses it to choose the layered basin tables; e.g. (-2844, -4444) is exactly 1600 away
     * and passes.
     */
    public static boolean isInsideMountainRegion(int worldX, int worldZ) {
        double dx = worldX - UNDERWORLD_CENTER_X;
        double dz = worldZ - UNDERWORLD_CENTER_Z;
        return Math.sqrt(dx * dx + dz * dz) <= RING_RADIUS;
    }

    /**
     * True only for entities below Y 150 and strictly within 1000 blocks horizontally of the
     * centre, a smaller disc than the 1600-block basin; comparing squared distances avoids the
     * square root. A null entity gives false.
     */
    public static boolean isInUnderworld(LivingEntity living) {
        if (living == null) {
            return false;
        }
        if (living.getY() >= 150) {
            return false;
        }
        double dx = living.getX() - UNDERWORLD_CENTER_X;
        double dz = living.getZ() - UNDERWORLD_CENTER_Z;
        double maxRadius = 1000.0;
        return (dx * dx + dz * dz) < (maxRadius * maxRadius);
    }

    /**
     * The same test as isInUnderworld for raw coordinates: Y below 150 and horizontal distance
     * under 1000, e.g. (-3445, 100, -4444) is 999 away and passes, while the same point at Y 150
     * fails.
     */
    public static boolean isUnderworldCoords(double x, double y, double z) {
        if (y >= 150) {
            return false;
        }
        double dx = x - UNDERWORLD_CENTER_X;
        double dz = z - UNDERWORLD_CENTER_Z;
        double maxRadius = 1000.0;
        return (dx * dx + dz * dz) < (maxRadius * maxRadius);
    }

    // ---------------------------------------------------------------------------
    // Structure generation constants
    // ---------------------------------------------------------------------------
    private static final double STRUCTURE_CHANCE = 0.05;
    /**
     * Structures are placed no lower than this Y even where the zone surface is lower;
     * STRUCTURE_CHANCE becomes a threshold of 50 out of 1000 in applyBiomeDecoration.
     */
    private static final int    STRUCTURE_MIN_Y  = 50;

    // ---------------------------------------------------------------------------
    // Plains / waterfall and underworld floor constants
    // ---------------------------------------------------------------------------
    private static final double PLAINS_SCALE        = 1500.0;
    /**
     * Mean radius of a plains pit; getInnerWaterfallRadius moves it by up to ±30, so the pit edge
     * lies between 170 and 230 blocks from its centre.
     */
    private static final double PLAINS_RADIUS        = 200.0;
    /**
     * Used only as 1.2 × 50 = 60, the full swing of the pit radius noise.
     */
    private static final double WATERFALL_AVG_THICKNESS = 50.0;
    /**
     * The waterfall rim rises from the plains ground at Y 65 to 65 + 200 = 265, less a jagged top
     * of up to 25 blocks.
     */
    private static final double WATERFALL_HEIGHT     = 200.0;
    /**
     * Pit water fills Y 66 through 65 + 10 = 75 above the grass.
     */
    private static final double WATERFALL_WATER_FLOOR_HEIGHT = 10.0;
    private static final double PLAINS_BASE_Y        = 65.0;
    /**
     * Floor noise is sampled at world / 80 for the coarse octaves and world / 32 for the fine ones
     * and scaled by UW_FLOOR_NOISE_AMP, so the basin floor lies between Y 64 and 82.
     */
    private static final double UW_FLOOR_NOISE_SCALE = 80.0;
    private static final double UW_FLOOR_NOISE_AMP   = 18.0;
    private static final int    UW_FLOOR_DIRT_DEPTH  = 4;
    /**
     * 48 blocks squared (2304); spawn points this close to a player are skipped only while
     * BeyonderUtil.inCombat reports that player in combat.
     */
    private static final double MIN_SPAWN_DIST_SQ    = 48.0 * 48.0;

    /**
     * Deterministic lattice hash: mixes the three inputs by multiply-add and an xor-shift
     * multiply, with long overflow wrapping, keeps the low 24 bits and divides by 0xFFFFFF, so the
     * result lies in [0, 1]. hashStatic uses the same steps, so static and instance noise agree.
     */
    private double hash(long x, long z, long seed) {
        long h = x * 1664525L + z * 1013904223L + seed * 22695477L;
        h = (h ^ (h >>> 16)) * 0x45d9f3bL;
        h = h ^ (h >>> 16);
        return (h & 0xFFFFFFL) / (double)(0xFFFFFF);
    }

    /**
     * Value noise: hashes the four lattice corners around (x, z), smoothsteps the fractional
     * offsets with f² (3 − 2f), and blends the corners bilinearly. The result is a convex mix of
     * hash values, so it stays in [0, 1]; at integer inputs it equals the corner hash, and at
     * (0.5, 0.5) each corner weighs 0.25.
     */
    private double pseudoNoise(double x, double z, long seed) {
        long ix = (long)Math.floor(x), iz = (long)Math.floor(z);
        double fx = x - Math.floor(x), fz = z - Math.floor(z);
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        double v00 = hash(ix,     iz,     seed);
        double v10 = hash(ix + 1, iz,     seed);
        double v01 = hash(ix,     iz + 1, seed);
        double v11 = hash(ix + 1, iz + 1, seed);
        return v00 + (v10 - v00) * fx + (v01 - v00) * fz + (v00 - v10 - v01 + v11) * fx * fz;
    }

    /**
     * Sums octaves whose amplitude halves and frequency grows by 2.1 each step, each with its seed
     * shifted by 997 × octave, then divides by the summed amplitude so the result stays in [0, 1];
     * with 3 octaves the weights are 0.5, 0.25 and 0.125 over a total of 0.875.
     */
    private double octaveNoise(double x, double z, long seed, int octaves) {
        double noise = 0.0; double amp = 0.5; double freq = 1.0; double total = 0.0;
        for (int i = 0; i < octaves; i++) {
            noise += pseudoNoise(x * freq, z * freq, seed + i * 997) * amp;
            total += amp; amp *= 0.5; freq *= 2.1;
        }
        return noise / total;
    }

    private static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /**
     * Largest hollow radius, as a fraction of the 800-block mountain radius, used by both slope
     * factors in Phase 3; 0.75 is 600 blocks.
     */
    private static final double MOUNTAIN_INNER_SLOPE_FACTOR = 0.75;

    /**
     * Scales a peak's height above Y 64 by the configured percentage from getHeight; e.g. a peak
     * of 550 at 75 % becomes 64 + 486 × 0.75 = 428.5.
     */
    private static double scaledPeak(double peakY) {
        return BASE_Y + (peakY - BASE_Y) * (getHeight() / 100.0f);
    }

    /**
     * Hollow radius for the side of a mountain facing away from the underworld. tY is the fraction
     * of the way from Y 64 to the column surface, and the radius shrinks from 0.75 at the base to
     * 0 at the surface as (1 − tY)^2.5. Halfway up, 0.75 × 0.5^2.5 ≈ 0.13, so columns within about
     * 106 blocks of the region centre are air at that height. A surface at or below Y 64 gives tY
     * 0.
     */
    private double getOutsideSlopeFactor(int y, int surfaceY) {
        double tY = (surfaceY > BASE_Y) ? clamp((y - BASE_Y) / (surfaceY - BASE_Y), 0, 1) : 0;
        return MOUNTAIN_INNER_SLOPE_FACTOR * Math.pow(1.0 - tY, 2.5);
    }

    /**
     * Hollow radius for the side of a mountain facing the underworld. It finds the band holding y
     * among fixed tops that end with the column's surface, smoothsteps the position inside that
     * band, blends the band's INSIDE_SLOPE_DEGREES entry toward the next, and maps 75 degrees to
     * the full 0.75. E.g. y 250 lies in band 3 (200–270): t = 0.714, smoothed 0.80, degrees 13 + 8
     * × 0.80 = 19.4, result 0.19, about 155 blocks.
     */
    private double getInsideSlopeFactor(int y, int surfaceY) {
        double[] layerMaxYs = new double[]{
                100.0, 150.0, 200.0, 270.0, 340.0, 430.0, 530.0, 640.0, 750.0, (double)surfaceY };

        int layerIdx = 0;
        double layerBottomY = BASE_Y;
        for (int i = 0; i < layerMaxYs.length; i++) {
            if (y <= layerMaxYs[i]) {
                layerIdx = i;
                layerBottomY = (i == 0) ? BASE_Y : layerMaxYs[i - 1];
                break;
            }
            // Reached only when y exceeds every top, the surface included, so the top band is used
            // with the previous entry as its bottom.
            if (i == layerMaxYs.length - 1) {
                layerIdx = i;
                layerBottomY = layerMaxYs[i - 1];
            }
        }

        double layerTopY = layerMaxYs[layerIdx];
        double t = (layerTopY > layerBottomY)
                ? clamp((y - layerBottomY) / (layerTopY - layerBottomY), 0, 1) : 0;

        double degBottom = INSIDE_SLOPE_DEGREES[layerIdx];
        // The top band has no next entry, so its slope stays at its own angle.
        double degTop = (layerIdx + 1 < INSIDE_SLOPE_DEGREES.length)
                ? INSIDE_SLOPE_DEGREES[layerIdx + 1]
                : INSIDE_SLOPE_DEGREES[layerIdx];

        t = t * t * (3 - 2 * t);
        double degrees = degBottom + (degTop - degBottom) * t;
        return (degrees / 75.0) * MOUNTAIN_INNER_SLOPE_FACTOR;
    }

    // ---------------------------------------------------------------------------
    // Zone system
    // ---------------------------------------------------------------------------
    private static final int    ZONE_OVERWORLD    = 0;
    private static final int    ZONE_NETHER       = 1;
    private static final int    ZONE_END          = 2;
    private static final int    ZONE_DEEP_DARK    = 3;
    private static final int    ZONE_SNOWY        = 4;
    private static final int    ZONE_BEACH        = 5;
    private static final int    ZONE_OCEAN        = 6;
    /**
     * getZoneType maps its noise value n in [0, 1] to (int)(n × 7) % 7, the modulo folding n = 1
     * into zone 0; e.g. n = 0.5 gives 3, the deep dark palette.
     */
    private static final int    ZONE_COUNT        = 7;
    /**
     * Zone noise lattice spacing in blocks; zone and elevation noise are both sampled at world /
     * 200.
     */
    private static final double ZONE_SCALE        = 200.0;
    /**
     * A column is elevated when its own noise (seed 271828) is below 0.30; elevation adds 50 × the
     * height fraction to its zone base.
     */
    private static final double ELEVATED_CHANCE   = 0.30;
    private static final double ELEVATED_BOOST    = 50.0;

    // ---------------------------------------------------------------------------
    // Underworld interior blocks: 10 layers, each Y band has one block type
    // ---------------------------------------------------------------------------
    private static final int LAYER_1_MAX_Y = 100;
    /**
     * These inclusive band tops drive getUnderworldInteriorBlock; getMountainLayerIndexStatic,
     * getInsideSlopeFactor and the spawn scanners repeat the same numbers in their own arrays, so
     * the bands stay aligned only while all copies match.
     */
    private static final int LAYER_2_MAX_Y = 150;
    private static final int LAYER_3_MAX_Y = 200;
    private static final int LAYER_4_MAX_Y = 270;
    private static final int LAYER_5_MAX_Y = 340;
    private static final int LAYER_6_MAX_Y = 430;
    private static final int LAYER_7_MAX_Y = 530;
    private static final int LAYER_8_MAX_Y = 640;
    private static final int LAYER_9_MAX_Y = 750;
    /**
     * One slope angle per band, used at the band's bottom and blended toward the next entry at its
     * top; getInsideSlopeFactor divides by 75, so 75 yields the full hollow radius.
     */
    private static final double[] INSIDE_SLOPE_DEGREES = new double[]{
            0, 5, 6, 13, 21, 30, 40, 50, 60, 75
    };

    /**
     * Cavity layout shared by mountains and ring: the ceiling sits 0 to 10 blocks below a
     * boundary, and the floor about 25 ± 5 below the ceiling but at least LEDGE_MIN_GAP below it.
     * E.g. boundary 270 with noises 0.4 and 0.8 gives ceiling 266 and floor 244, carving Y 245 to
     * 266.
     */
    private static final int LEDGE_BASE_THICKNESS = 25;
    private static final double LEDGE_NOISE_SCALE_XZ = 40.0;
    private static final double LEDGE_NOISE_AMPLITUDE = 10.0;
    private static final int LEDGE_MIN_GAP = 4;

    /**
     * The fill for each band of the ring and basin, from the mod's underworld dirt at or below Y
     * 100 up to plain dirt above Y 750.
     */
    private static final BlockState LAYER_1_BLOCK = BlockInit.UNDERWORLD_DIRT.get().defaultBlockState();
    private static final BlockState LAYER_2_BLOCK = Blocks.PACKED_ICE.defaultBlockState();
    private static final BlockState LAYER_3_BLOCK = Blocks.ICE.defaultBlockState();
    private static final BlockState LAYER_4_BLOCK = Blocks.END_STONE.defaultBlockState();
    private static final BlockState LAYER_5_BLOCK = Blocks.SCULK.defaultBlockState();
    private static final BlockState LAYER_6_BLOCK = Blocks.NETHERRACK.defaultBlockState();
    private static final BlockState LAYER_7_BLOCK = Blocks.MAGMA_BLOCK.defaultBlockState();
    private static final BlockState LAYER_8_BLOCK = Blocks.PRISMARINE.defaultBlockState();
    private static final BlockState LAYER_9_BLOCK = Blocks.COBBLESTONE.defaultBlockState();
    private static final BlockState LAYER_10_BLOCK = Blocks.DIRT.defaultBlockState();


    private static final int LEDGE_HOLE_COUNT = 25; // holes per ledge pair
    private static final int LEDGE_PAIR_COUNT = 8;  // ledge pairs
    /**
     * Heights at which each hole ring is sized: the hole centres sit halfway between the inner
     * wall radius at this Y and RING_RADIUS.
     */
    private static final int[] LEDGE_PAIR_MID_YS = {120, 175, 235, 305, 385, 480, 585, 695};
    /**
     * The hole test uses |Δ| ≤ 4 on both axes, so a hole covers a 9 × 9 square of columns.
     */
    private static final double LEDGE_HOLE_HALF_SIZE = 4.0; // 9x9 column hole
    /**
     * Hole centres per pair, filled by the static block below; the arrays are declared first
     * because static initialisers run in source order.
     */
    private static final double[][] LEDGE_HOLE_PAIR_X = new double[LEDGE_PAIR_COUNT][LEDGE_HOLE_COUNT];
    private static final double[][] LEDGE_HOLE_PAIR_Z = new double[LEDGE_PAIR_COUNT][LEDGE_HOLE_COUNT];
    static {
        // Pair 0 at Y 120: the inner wall radius is about 1007, so its 25 holes sit about 1304
        // blocks from the centre, 14.4° apart; each later pair is rotated a further 45°.
        for (int pair = 0; pair < LEDGE_PAIR_COUNT; pair++) {
            double innerR = getInnerWallRadiusAtY(LEDGE_PAIR_MID_YS[pair]);
            double holeRadius = innerR + (RING_RADIUS - innerR) * 0.5;
            double angleOffset = pair * (Math.PI * 0.25); // Stagger hole rings between pairs
            for (int i = 0; i < LEDGE_HOLE_COUNT; i++) {
                double angle = angleOffset + i * (Math.PI * 2.0 / LEDGE_HOLE_COUNT);
                LEDGE_HOLE_PAIR_X[pair][i] = UNDERWORLD_CENTER_X + holeRadius * Math.cos(angle);
                LEDGE_HOLE_PAIR_Z[pair][i] = UNDERWORLD_CENTER_Z + holeRadius * Math.sin(angle);
            }
        }
    }

    private static final int OUTER_HOLE_COUNT = 40; // holes around the outer wall
    private static final double OUTER_HOLE_INNER_DIST = 1600.0;
    private static final double OUTER_HOLE_OUTER_DIST = 1608.0;
    private static final double OUTER_HOLE_PERP_HALF = 4.0;
    /**
     * Forty radial slots spaced 9° apart starting at 4.5°. Phase 1 marks a column when it lies
     * within 4 blocks sideways of a slot's ray and 1600 to 1608 blocks along it, and Phase 7
     * clears such columns above Y 720.
     */
    private static final double[] OUTER_HOLE_ANGLES = new double[OUTER_HOLE_COUNT];
    static {
        for (int i = 0; i < OUTER_HOLE_COUNT; i++) {
            OUTER_HOLE_ANGLES[i] = (i + 0.5) * (Math.PI / 20.0);
        }
    }

    /**
     * Process-wide timing counters. AtomicLong lets generation threads record concurrently without
     * locks; printReport divides totals by call counts with integer division and prints 0 when a
     * count is 0, e.g. 5 calls totalling 12,000,000 ns report an average of 2 ms. The spawn
     * handler resets all six every 1200 server ticks.
     */
    public static class PerfMetrics {
        private static final AtomicLong chunkGenTime       = new AtomicLong(0);
        private static final AtomicLong chunkGenCount      = new AtomicLong(0);
        private static final AtomicLong mobScanTime        = new AtomicLong(0);
        private static final AtomicLong mobScanCount       = new AtomicLong(0);
        private static final AtomicLong structureCheckTime = new AtomicLong(0);
        private static final AtomicLong structureCheckCount = new AtomicLong(0);

        public static void recordChunkGen(long nanos) {
            chunkGenTime.addAndGet(nanos);
            chunkGenCount.incrementAndGet();
        }
        public static void recordMobScan(long nanos) {
            mobScanTime.addAndGet(nanos);
            mobScanCount.incrementAndGet();
        }
        public static void recordStructureCheck(long nanos) {
            structureCheckTime.addAndGet(nanos);
            structureCheckCount.incrementAndGet();
        }

        public static void printReport() {
            long gc  = chunkGenCount.get();
            long sc  = mobScanCount.get();
            long stc = structureCheckCount.get();
            LOTM.LOGGER.info("=== SpiritWorld Perf Report ===");
            LOTM.LOGGER.info("buildSurface    : {} calls, avg {}ms, total {}ms",
                    gc, gc > 0 ? chunkGenTime.get() / gc / 1_000_000 : 0, chunkGenTime.get() / 1_000_000);
            LOTM.LOGGER.info("mob scan        : {} calls, avg {}us", sc, sc > 0 ? mobScanTime.get() / sc / 1000 : 0);
            LOTM.LOGGER.info("structure check : {} calls, avg {}us", stc, stc > 0 ? structureCheckTime.get() / stc / 1000 : 0);
        }

        public static void reset() {
            chunkGenTime.set(0);     chunkGenCount.set(0);
            mobScanTime.set(0);      mobScanCount.set(0);
            structureCheckTime.set(0); structureCheckCount.set(0);
        }
    }

    /**
     * The dimension key decoded by CODEC and written back through its getter.
     */
    private final ResourceKey<Level> overworldKey;
    /**
     * Cached level; while null, getGenDepth, getMinY, getSeaLevel and getBaseHeight use fixed
     * fallbacks instead of its values.
     */
    private ServerLevel overworld;
    public SpiritWorldChunkGenerator(BiomeSource biomeSource, ResourceKey<Level> overworldKey) {
        super(biomeSource);
        this.overworldKey = overworldKey;
    }

    @NotNull
    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /**
     * Resolves Level.OVERWORLD from the region's server on first use and caches it; a null server
     * leaves the field null, so a later call tries again.
     */
    private ServerLevel getOverworld(WorldGenRegion region) {
        if (overworld == null) {
            MinecraftServer server = region.getServer();
            if (server != null) {
                overworld = server.getLevel(Level.OVERWORLD);
            }
        }
        return overworld;
    }


    // ---------------------------------------------------------------------------
    // getRingFactor
    // ---------------------------------------------------------------------------
    private double getRingFactor(double dist) {
        // Ring height profile: 1 at RING_RADIUS, falling linearly to 0 at ±600 and then raised to
        // the 0.6 power. E.g. dist 1900 is 300 off the crest, raw 0.5, factor ≈ 0.66; dist 1000,
        // 2200 and beyond give 0.
        double distFromRing = Math.abs(dist - RING_RADIUS);
        double raw = 1.0 - (distFromRing / RING_WIDTH);
        if (raw <= 0.0) return 0.0;
        return Math.pow(raw, EDGE_SHARPNESS);
    }

    // ---------------------------------------------------------------------------
    // getUnderworldSurfaceY
    // ---------------------------------------------------------------------------
    private int getUnderworldSurfaceY(double ringFactor) {
        // Maps a ring factor to a surface Y by linear interpolation from 64 to 850, truncating;
        // factor 0.66 gives 64 + 786 × 0.66 ≈ 582, and a non-positive factor gives 64.
        if (ringFactor <= 0.0) return (int) BASE_Y;
        return (int) (BASE_Y + (PEAK_Y - BASE_Y) * ringFactor);
    }

    // ---------------------------------------------------------------------------
    // isInsideUnderworldAtY
    // ---------------------------------------------------------------------------
    private boolean isInsideUnderworldAtY(double dist, int y) {
        // Whether (dist, y) lies inside the ring or basin solid. Every Y at or below 64 and every
        // Y inside the basin disc count as inside; outside the disc the slope half-width grows
        // with height. E.g. Y 457 is halfway up, so the half-width is 765; at dist 2000, raw = 1 −
        // 400/765 ≈ 0.48, the slope surface is about Y 568 and the point is inside.
        if (y <= BASE_Y) return true;
        double normalizedY = Math.max(0.0, (y - BASE_Y) / (PEAK_Y - BASE_Y));
        double flaredWidth = RING_WIDTH * (1.0 + FLARE_STRENGTH * normalizedY);
        if (dist < RING_RADIUS) return true;
        double distFromRing = Math.abs(dist - RING_RADIUS);
        double raw = 1.0 - (distFromRing / flaredWidth);
        if (raw <= 0.0) return false;
        double surfaceY = BASE_Y + (PEAK_Y - BASE_Y) * Math.pow(raw, EDGE_SHARPNESS);
        return y <= surfaceY;
    }

    // ---------------------------------------------------------------------------
    // getUnderworldSurfaceBlock
    // ---------------------------------------------------------------------------
    private BlockState getUnderworldSurfaceBlock(int y) {
        // Delegates to getUnderworldInteriorBlock, so Phase 7's surface and interior choices give
        // the same block at a given Y.
        return getUnderworldInteriorBlock(y);
    }

    // ---------------------------------------------------------------------------
    // getUnderworldInteriorBlock: one block per Y layer band
    // ---------------------------------------------------------------------------
    private BlockState getUnderworldInteriorBlock(int y) {
        // Picks the band by inclusive tops; e.g. Y 300 is above 270 and at most 340, so sculk, and
        // any Y above 750 gets dirt.
        if      (y <= LAYER_1_MAX_Y) return LAYER_1_BLOCK;
        else if (y <= LAYER_2_MAX_Y) return LAYER_2_BLOCK;
        else if (y <= LAYER_3_MAX_Y) return LAYER_3_BLOCK;
        else if (y <= LAYER_4_MAX_Y) return LAYER_4_BLOCK;
        else if (y <= LAYER_5_MAX_Y) return LAYER_5_BLOCK;
        else if (y <= LAYER_6_MAX_Y) return LAYER_6_BLOCK;
        else if (y <= LAYER_7_MAX_Y) return LAYER_7_BLOCK;
        else if (y <= LAYER_8_MAX_Y) return LAYER_8_BLOCK;
        else if (y <= LAYER_9_MAX_Y) return LAYER_9_BLOCK;
        else                         return LAYER_10_BLOCK;
    }

    // ---------------------------------------------------------------------------
    // getUnderworldFloorY: noisy floor height for an XZ column
    // ---------------------------------------------------------------------------
    private int getUnderworldFloorY(int worldX, int worldZ) {
        // Blends a coarse 4-octave noise (65 %) with a finer 3-octave one (35 %), smoothsteps the
        // mix so it levels off near its lowest and highest values, and scales it to 18 blocks
        // above Y 64; a mix of 0.5 stays 0.5 and gives Y 73.
        double n1 = octaveNoise(worldX / UW_FLOOR_NOISE_SCALE,        worldZ / UW_FLOOR_NOISE_SCALE,        112233445L, 4);
        double n2 = octaveNoise(worldX / (UW_FLOOR_NOISE_SCALE * 0.4), worldZ / (UW_FLOOR_NOISE_SCALE * 0.4), 667788991L, 3);
        double combined = n1 * 0.65 + n2 * 0.35;
        combined = combined * combined * (3.0 - 2.0 * combined);
        return (int)(BASE_Y + combined * UW_FLOOR_NOISE_AMP);
    }


    // ---------------------------------------------------------------------------
    // getInnerWallRadiusAtY
    // ---------------------------------------------------------------------------
    private static double getInnerWallRadiusAtY(int y) {
        // Radius of the inner barrier wall at a height: 1000 at or below Y 64, 1600 at or above Y
        // 850, and between them 1000 + 600 × t^(1/0.6) with t the height fraction. This inverts
        // the ring surface formula, so the wall follows the inner slope: Y 457 gives t 0.5 and
        // radius ≈ 1189, and a column 1189 from the centre has ring surface Y 457. It must be
        // static for the static initialiser to call it.
        if (y <= (int) BASE_Y) return RING_RADIUS - RING_WIDTH;
        if (y >= (int) PEAK_Y) return RING_RADIUS;
        double t = (y - BASE_Y) / (PEAK_Y - BASE_Y);
        return (RING_RADIUS - RING_WIDTH) + RING_WIDTH * Math.pow(t, 1.0 / 0.6);
    }

    /**
     * Until overworld is set these report fixed values: 384 blocks of depth, minimum Y -64 and sea
     * level 63.
     */
    @Override
    public int getGenDepth() { return overworld != null ? overworld.getHeight() : 384; }

    @Override
    public int getMinY() { return overworld != null ? overworld.getMinBuildHeight() : -64; }

    @Override
    public int getSeaLevel() { return overworld != null ? overworld.getSeaLevel() : 63; }

    /**
     * Returns a column of the requested height whose entries are all null; no terrain is sampled.
     */
    @Override
    public NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor height, RandomState random) {
        return new NoiseColumn(height.getMinBuildHeight(), new BlockState[height.getHeight()]);
    }

    @Override
    public void addDebugScreenInfo(List<String> list, RandomState randomState, BlockPos blockPos) {
        double dx = blockPos.getX() - UNDERWORLD_CENTER_X;
        double dz = blockPos.getZ() - UNDERWORLD_CENTER_Z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        getRingFactor(dist);
        getMountainRegionIndex(blockPos.getX() >> 4, blockPos.getZ() >> 4);
        getZoneType(blockPos.getX(), blockPos.getZ());
        isElevatedZone(blockPos.getX(), blockPos.getZ());
    }

    /**
     * Height estimate without generating a chunk, in priority order: ring slope where the ring
     * factor is positive, then a mountain region (chunk via x >> 4, which floors negatives), then
     * a surface zone. Zones cover every distance of 2200 and more and the ring covers 1000 to
     * 2200, so the last two fallbacks are reached only within 1000 blocks of the centre outside
     * mountain regions. Basin floor, plains pits and cavities are not reflected.
     */
    @Override
    public int getBaseHeight(int x, int z, Heightmap.Types types, LevelHeightAccessor levelHeightAccessor, RandomState randomState) {
        double dx = x - UNDERWORLD_CENTER_X;
        double dz = z - UNDERWORLD_CENTER_Z;
        double dist = Math.sqrt(dx * dx + dz * dz);

        double rf = getRingFactor(dist);
        if (rf > 0.0) return getUnderworldSurfaceY(rf);

        int regionIdx = getMountainRegionIndex(x >> 4, z >> 4);
        if (regionIdx >= 0) return getMountainColumnSurfaceY(x, z, regionIdx);

        int zoneType = getZoneType(x, z);
        if (zoneType >= 0) return getZoneSurfaceY(x, z, zoneType, isElevatedZone(x, z));

        if (overworld != null) return overworld.getHeight(types, x, z);
        return levelHeightAccessor.getMinBuildHeight();
    }

    /**
     * Vanilla structure starts and references are not generated here; templates are stamped in
     * applyBiomeDecoration instead.
     */
    @Override
    public void createStructures(RegistryAccess registryAccess, ChunkGeneratorStructureState chunkGeneratorStructureState, StructureManager structureManager, ChunkAccess chunkAccess, StructureTemplateManager structureTemplateManager) {
    }

    @Override
    public void createReferences(WorldGenLevel worldGenLevel, StructureManager structureManager, ChunkAccess chunkAccess) {
    }

    /**
     * Vanilla template ids; tryPlaceStructure picks one uniformly with the chunk's seeded random,
     * and a name that does not resolve skips placement.
     */
    private static final String[] STRUCTURE_TEMPLATES = {
            "minecraft:village/plains/town_center_1",
            "minecraft:village/plains/houses/plains_small_house_1",
            "minecraft:desert_pyramid",
            "minecraft:jungle_pyramid",
            "minecraft:igloo/top",
            "minecraft:stronghold/stairs",
            "minecraft:mineshaft/corridor",
            "minecraft:ocean_ruin/warm_medium_1",
            "minecraft:shipwreck/with_mast",
            "minecraft:nether_fortress/bridge_crossing",
            "minecraft:nether_fortress/castle_entrance",
            "minecraft:bastion_remnant/mobs/hoglin_stable_small",
            "minecraft:bastion_remnant/treasure/big_air_full",
            "minecraft:end_city/base_floor",
            "minecraft:end_city/fat_tower_base",
            "minecraft:end_city/tower_base",
            "minecraft:ancient_city/city_center/city_center_1",
            "minecraft:ancient_city/structures/sapling_directions",
    };

    /**
     * The decoration step is reduced to rare structure placement; no biome features are placed. A
     * chunk qualifies only when its middle is at least 1800 blocks from the centre and a hash of
     * its coordinates, taken mod 1000, falls below 50. Chunks between 1800 and 2200 have no zone,
     * so their surface estimate is Y 64. Only qualifying chunks are timed.
     */
    @Override
    public void applyBiomeDecoration(@NotNull WorldGenLevel level, ChunkAccess chunk, @NotNull StructureManager structureManager) {
        int chunkMidX = chunk.getPos().getMinBlockX() + 8;
        int chunkMidZ = chunk.getPos().getMinBlockZ() + 8;
        double dx = chunkMidX - UNDERWORLD_CENTER_X;
        double dz = chunkMidZ - UNDERWORLD_CENTER_Z;
        if (Math.sqrt(dx * dx + dz * dz) < STRUCTURE_EXCLUSION) return;

        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        // The same seed drives both the gate and the template random, so a chunk always gets the
        // same template, rotation, mirror and height.
        long seed = chunkX * 341873128712L + chunkZ * 132897987541L + 88888L;
        long fastCheck = seed ^ (seed >>> 33);
        fastCheck *= 0xff51afd7ed558ccdL;
        fastCheck ^= (fastCheck >>> 33);
        // % on a negative long gives a remainder above -1000, and Math.abs folds it into 0 to 999
        // before the test against 50.
        if (Math.abs(fastCheck % 1000) >= (int)(STRUCTURE_CHANCE * 1000)) return;

        long start = System.nanoTime();

        int zoneType    = getZoneType(chunkMidX, chunkMidZ);
        int surfaceY    = zoneType >= 0 ? getZoneSurfaceY(chunkMidX, chunkMidZ, zoneType, isElevatedZone(chunkMidX, chunkMidZ)) : (int) BASE_Y;

        if (level.getServer() != null) tryPlaceStructure(level, chunk, level.getServer().getStructureManager(), surfaceY, seed);

        PerfMetrics.recordStructureCheck(System.nanoTime() - start);
    }

    /**
     * Stamps one template centred on the chunk middle: subtracting half the rotated size and the
     * box minimum at the zero origin makes the rotated footprint start half its width west and
     * north of the middle. Y is drawn from [max(surface, 50), min(build top − 20, surface + 200));
     * e.g. surface 100 with build top 320 gives 100 to 299. Afterwards every jigsaw block inside
     * the placed box becomes air. Any exception is caught and ignored, leaving whatever was
     * already placed.
     */
    private void tryPlaceStructure(WorldGenLevel level, ChunkAccess chunk, StructureTemplateManager stm, int surfaceY, long seed) {
        int chunkMidX = chunk.getPos().getMinBlockX() + 8;
        int chunkMidZ = chunk.getPos().getMinBlockZ() + 8;
        RandomSource rand = new LegacyRandomSource(seed);
        String templateName = STRUCTURE_TEMPLATES[rand.nextInt(STRUCTURE_TEMPLATES.length)];
        ResourceLocation rl = ResourceLocation.parse(templateName);
        try {
            Optional<StructureTemplate> optTemplate = stm.get(rl);
            if (optTemplate.isEmpty()) return;
            StructureTemplate template = optTemplate.get();
            Rotation rotation = Rotation.values()[rand.nextInt(Rotation.values().length)];
            Mirror   mirror   = Mirror.values()[rand.nextInt(Mirror.values().length)];
            Vec3i size = template.getSize(rotation);
            int minPlaceY = Math.max(surfaceY, STRUCTURE_MIN_Y);
            int maxPlaceY = Math.min(level.getMaxBuildHeight() - 20, surfaceY + 200);
            // When the window is empty, e.g. a surface within 20 of the build top, nothing is
            // placed.
            if (minPlaceY >= maxPlaceY) return;
            int placeY = minPlaceY + rand.nextInt(maxPlaceY - minPlaceY);
            StructurePlaceSettings settings = new StructurePlaceSettings()
                    .setRotation(rotation)
                    .setMirror(mirror)
                    .setIgnoreEntities(true)
                    .setKnownShape(false)
                    .addProcessor(BlockIgnoreProcessor.STRUCTURE_BLOCK);
            BoundingBox zeroBox = template.getBoundingBox(settings, BlockPos.ZERO);
            int placeX = chunkMidX - size.getX() / 2 - zeroBox.minX();
            int placeZ = chunkMidZ - size.getZ() / 2 - zeroBox.minZ();
            BlockPos origin = new BlockPos(placeX, placeY, placeZ);
            // Flag 2 sends the changes to clients without neighbour updates.
            template.placeInWorld(level, origin, origin, settings, rand, 2);
            BoundingBox box = template.getBoundingBox(settings, origin);
            for (int dx = 0; dx < size.getX(); dx++) {
                for (int dy = 0; dy < size.getY(); dy++) {
                    for (int dz = 0; dz < size.getZ(); dz++) {
                        BlockPos checkPos = new BlockPos(box.minX() + dx, box.minY() + dy, box.minZ() + dz);
                        if (level.getBlockState(checkPos).is(Blocks.JIGSAW)) level.setBlock(checkPos, Blocks.AIR.defaultBlockState(), 2);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only seeds the three lowest layers of every column: bedrock at the minimum Y and dirt on the
     * two above. All other terrain is written in buildSurface, whose phases may replace these
     * layers too. The future is already complete, so the work runs on the calling thread.
     */
    @NotNull
    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(@NotNull Blender blender, @NotNull RandomState random, @NotNull StructureManager structures, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int minY = chunk.getMinBuildHeight();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                pos.set(x, minY, z);
                chunk.setBlockState(pos, Blocks.BEDROCK.defaultBlockState(), false);
                pos.set(x, minY + 1, z);
                chunk.setBlockState(pos, Blocks.DIRT.defaultBlockState(), false);
                pos.set(x, minY + 2, z);
                chunk.setBlockState(pos, Blocks.DIRT.defaultBlockState(), false);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Writes the chunk's terrain in phases that share one mutable position and per-column arrays
     * indexed x × 16 + z. Phase 1 precomputes all column values; Phases 2 to 7 then write blocks,
     * and since most phases overwrite earlier cells without checking them, the order decides what
     * survives: mountains carve over zones, the basin floor overwrites everything beneath it, and
     * Phase 7's ring material can replace the inner wall and floor roses at or below the ring
     * surface. Heights are absolute Y values.
     */
    @Override
    public void buildSurface(@NotNull WorldGenRegion region, @NotNull StructureManager structures, @NotNull RandomState randomState, ChunkAccess chunk) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int chunkBaseX = chunk.getPos().getMinBlockX();
        int chunkBaseZ = chunk.getPos().getMinBlockZ();
        int minY = chunk.getMinBuildHeight();
        int maxY = chunk.getMaxBuildHeight();
        final int VOID_CAP = 720;
        final int CEIL_REF = 770;

        int chunkMidX = chunkBaseX + 8;
        int chunkMidZ = chunkBaseZ + 8;
        int chunkX = chunk.getPos().x;
        int chunkZ = chunk.getPos().z;
        int regionIndex = getMountainRegionIndex(chunkX, chunkZ);
        boolean inUnderworldExclusion = isInUnderworldExclusion(chunkMidX, chunkMidZ);

        // Ledge cavity boundaries; apart from the first they match the band tops, so each cavity
        // sits just under a band change.
        final int[] boundaries = {90, 150, 200, 270, 340, 430, 530, 640, 750};

        // Per-column data arrays
        int[] zoneTypes = new int[256];
        int[] zoneSurfaceYs = new int[256];
        boolean[] elevated = new boolean[256];

        int[] mountainSurfaceYs = new int[256];
        boolean[] columnIsMountain = new boolean[256];
        double[] mountainRadialNorms = new double[256];
        double[] mountainDotProducts = new double[256];
        // Cavity ceilings and floors per mountain column and boundary; -1 marks a boundary without
        // a cavity.
        int[][] ceilYsMtn = new int[256][boundaries.length];
        int[][] floorYsMtn = new int[256][boundaries.length];

        double[] uwDists = new double[256];
        int[] uwSurfaceYs = new int[256];
        boolean[] columnInUwRange = new boolean[256];
        int[] uwFloorYs = new int[256];
        // Basin columns only; entries stay 0 elsewhere, and Phase 7 reads them only for columns
        // within RING_RADIUS.
        int[][] ceilYsUw = new int[256][boundaries.length];
        int[][] floorYsUw = new int[256][boundaries.length];
        int[] columnHolePairMask = new int[256];
        boolean[] columnNearOuterHole = new boolean[256];
        boolean[] columnInOuterHole = new boolean[256];
        int height = maxY - minY;
        // Per-cell inside test cached for columns within MAX_INFLUENCE_DIST, indexed by y − minY,
        // so Phase 7 need not recompute isInsideUnderworldAtY.
        boolean[][][] uwIsInside = new boolean[16][16][height];

        // Unit vector from the region centre toward the underworld centre; it stays zero when the
        // two are within a block of each other.
        double mountainToUX = 0.0, mountainToUZ = 0.0;
        long mountainSeed = 0L;
        if (regionIndex >= 0) {
            int[] r = MOUNTAIN_REGIONS[regionIndex];
            mountainSeed = r[2];
            double rcx = r[0] * 16;
            double rcz = r[1] * 16;
            double toUX = UNDERWORLD_CENTER_X - rcx;
            double toUZ = UNDERWORLD_CENTER_Z - rcz;
            double toULen = Math.sqrt(toUX * toUX + toUZ * toUZ);
            if (toULen > 1.0) { mountainToUX = toUX / toULen; mountainToUZ = toUZ / toULen; }
        }

        // One plains centre for the whole chunk, taken from its middle, so every column in the
        // chunk measures against the same pit; null inside the exclusion zone, inside a mountain
        // region, and when no centre is near.
        double[] sharedPlainsCenter = (!inUnderworldExclusion && regionIndex < 0)
                ? getNearestPlainsCenter(chunkMidX, chunkMidZ) : null;

        // Per-feature top Y over the chunk; the phase loops start there and work downward,
        // skipping columns whose own surface is lower.
        int maxZoneSurface = minY;
        int maxMtnSurface = minY;
        int maxUwSurface = minY;

        // ---------------------------------------------------------------------------
        // Phase 1: Column pre-computation
        // ---------------------------------------------------------------------------
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int idx = x * 16 + z;
                int worldX = chunkBaseX + x;
                int worldZ = chunkBaseZ + z;

                zoneTypes[idx] = getZoneType(worldX, worldZ);
                elevated[idx] = isElevatedZone(worldX, worldZ);
                zoneSurfaceYs[idx] = zoneTypes[idx] >= 0 ? getZoneSurfaceY(worldX, worldZ, zoneTypes[idx], elevated[idx]) : (int) BASE_Y;
                maxZoneSurface = Math.max(maxZoneSurface, zoneSurfaceYs[idx]);

                if (regionIndex >= 0) {
                    int[] r = MOUNTAIN_REGIONS[regionIndex];
                    double rcx = r[0] * 16;
                    double rcz = r[1] * 16;
                    double rdx = worldX - rcx;
                    double rdz = worldZ - rcz;
                    double radialLen = Math.sqrt(rdx * rdx + rdz * rdz);
                    // Distance from the region centre in units of 800 blocks; 1.0 is the
                    // mountain's outer edge.
                    mountainRadialNorms[idx] = radialLen / 800.0;
                    int sy = getMountainColumnSurfaceY(worldX, worldZ, regionIndex);
                    mountainSurfaceYs[idx] = sy;
                    // A column is mountain only where its surface rises above Y 64; Phase 3 leaves
                    // other columns untouched.
                    columnIsMountain[idx] = sy > BASE_Y;
                    maxMtnSurface = Math.max(maxMtnSurface, sy);

                    for (int bi = 0; bi < boundaries.length; bi++) {
                        int boundary = boundaries[bi];
                        if (boundary <= BASE_Y + 40) { ceilYsMtn[idx][bi] = -1; floorYsMtn[idx][bi] = -1; }
                        else if (boundary > sy) { ceilYsMtn[idx][bi] = -1; floorYsMtn[idx][bi] = -1; }
                    }

                    // Cosine between the column's direction from the region centre and the
                    // direction to the underworld: positive on the side facing it, where Phase 3
                    // uses the inner slope, and cavities are cut where it exceeds -0.1. A column
                    // within a block of the centre keeps 0.
                    if (radialLen > 1.0) mountainDotProducts[idx] = (rdx / radialLen) * mountainToUX + (rdz / radialLen) * mountainToUZ;

                    // Cavities exist only at boundaries at or below the column surface; the rest
                    // get -1. The noise seeds add the boundary × 17 or × 31 to the region seed, so
                    // each region and boundary gets its own pattern.
                    for (int bi = 0; bi < boundaries.length; bi++) {
                        int boundary = boundaries[bi];
                        if (boundary > sy) { ceilYsMtn[idx][bi] = -1; floorYsMtn[idx][bi] = -1; }
                        else {
                            double cn = octaveNoise(worldX / LEDGE_NOISE_SCALE_XZ, worldZ / LEDGE_NOISE_SCALE_XZ, mountainSeed + boundary * 17L, 3);
                            double fn = octaveNoise(worldX / LEDGE_NOISE_SCALE_XZ + 73.0, worldZ / LEDGE_NOISE_SCALE_XZ + 73.0, mountainSeed + boundary * 31L, 3);
                            int ceilY = boundary - (int)(cn * LEDGE_NOISE_AMPLITUDE);
                            int floorY = Math.min(ceilY - LEDGE_BASE_THICKNESS + (int)((fn - 0.5) * LEDGE_NOISE_AMPLITUDE), ceilY - LEDGE_MIN_GAP);
                            ceilYsMtn[idx][bi] = ceilY;
                            floorYsMtn[idx][bi] = floorY;
                        }
                    }
                }

                double dx = worldX - UNDERWORLD_CENTER_X;
                double dz = worldZ - UNDERWORLD_CENTER_Z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                uwDists[idx] = dist;
                // Projects the column onto each slot's ray: perp is the sideways distance and
                // along the distance along the ray, so a column in slot h lies 0 to 4 blocks off
                // the ray and 1600 to 1608 out.
                for (int h = 0; h < OUTER_HOLE_COUNT; h++) {
                    double sinA = Math.sin(OUTER_HOLE_ANGLES[h]);
                    double cosA = Math.cos(OUTER_HOLE_ANGLES[h]);
                    double perp = Math.abs(dx * sinA - dz * cosA);
                    double along = dx * cosA + dz * sinA;
                    if (perp <= OUTER_HOLE_PERP_HALF && along >= OUTER_HOLE_INNER_DIST && along <= OUTER_HOLE_OUTER_DIST) {
                        columnInOuterHole[idx] = true; break;
                    }
                }
                if (dist <= MAX_INFLUENCE_DIST) {
                    columnInUwRange[idx] = true;
                    if (dist < RING_RADIUS) {
                        // Sets one bit per ledge pair whose hole square contains the column; the
                        // inner break stops after the first matching hole of a pair.
                        for (int pair = 0; pair < LEDGE_PAIR_COUNT; pair++)
                            for (int h = 0; h < LEDGE_HOLE_COUNT; h++)
                                if (Math.abs(worldX - LEDGE_HOLE_PAIR_X[pair][h]) <= LEDGE_HOLE_HALF_SIZE &&
                                        Math.abs(worldZ - LEDGE_HOLE_PAIR_Z[pair][h]) <= LEDGE_HOLE_HALF_SIZE)
                                { columnHolePairMask[idx] |= (1 << pair); break; }
                    }
                    // Filled for every Y of the chunk; Phase 7 reads it at y and at y + 1.
                    for (int y = minY; y < maxY; y++) uwIsInside[x][z][y - minY] = isInsideUnderworldAtY(dist, y);
                    double rf = getRingFactor(dist);
                    // 0 where the ring factor is 0 (within 1000 blocks or from 2200 on); Phase 7
                    // never goes below Y 64, so such columns are skipped there.
                    uwSurfaceYs[idx] = rf > 0.0 ? getUnderworldSurfaceY(rf) : 0;
                    maxUwSurface = Math.max(maxUwSurface, uwSurfaceYs[idx]);
                    // Outside the basin the floor is taken as Y 64, below which Phase 7 does not
                    // write.
                    uwFloorYs[idx] = dist <= RING_RADIUS ? getUnderworldFloorY(worldX, worldZ) : (int) BASE_Y;
                    if (dist <= RING_RADIUS) {
                        for (int bi = 0; bi < boundaries.length; bi++) {
                            int boundary = boundaries[bi];
                            // Unlike mountain cavities, basin cavities exist at every boundary
                            // regardless of the ring surface, and their seeds carry no region
                            // seed, so the pattern is shared by the whole basin.
                            double cn = octaveNoise(worldX / LEDGE_NOISE_SCALE_XZ, worldZ / LEDGE_NOISE_SCALE_XZ, (long) boundary * 17L, 3);
                            double fn = octaveNoise(worldX / LEDGE_NOISE_SCALE_XZ + 73.0, worldZ / LEDGE_NOISE_SCALE_XZ + 73.0, (long) boundary * 31L, 3);
                            int ceilY = boundary - (int)(cn * LEDGE_NOISE_AMPLITUDE);
                            int floorY = Math.min(ceilY - LEDGE_BASE_THICKNESS + (int)((fn - 0.5) * LEDGE_NOISE_AMPLITUDE), ceilY - LEDGE_MIN_GAP);
                            ceilYsUw[idx][bi] = ceilY;
                            floorYsUw[idx][bi] = floorY;
                        }
                    }
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 2: Overworld zones - surface + subsurface fill + surface features
        // ---------------------------------------------------------------------------

        for (int y = maxZoneSurface; y >= minY; y--) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int idx = x * 16 + z;
                    if (zoneTypes[idx] < 0) continue;
                    if (y > zoneSurfaceYs[idx]) continue;

                    // Palette entries cover the surface, the four blocks below it, the fill down
                    // to minY + 10, and the bottom ten layers; e.g. surface 100 with minY -64
                    // gives entry 0 at 100, entry 1 at 96–99, entry 2 from -54 to 95 and entry 3
                    // from -64 to -55, replacing the bedrock fillFromNoise laid.
                    int surfaceY = zoneSurfaceYs[idx];
                    BlockState[] pal = ZONE_PALETTES[zoneTypes[idx]];
                    BlockState state;
                    if (y == surfaceY) state = pal[0];
                    else if (y >= surfaceY - 4) state = pal[1];
                    else if (y >= minY + 10) state = pal[2];
                    else state = pal[3];
                    pos.set(x, y, z);
                    chunk.setBlockState(pos, state, false);
                }
            }
        }

        // Zone decoration goes one block above the surface. Ocean columns are then flooded from
        // above the surface up to Y 64: an unelevated ocean surface lies between 44 and 59, giving
        // 5 to 20 blocks of water, while at a 75 % height setting an elevated ocean floor is above
        // 64 and only the decoration water is placed.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int idx = x * 16 + z;
                if (zoneTypes[idx] < 0) continue;
                BlockState deco = ZONE_SURFACE_DECO[zoneTypes[idx]];
                if (deco != null) {
                    pos.set(x, zoneSurfaceYs[idx] + 1, z);
                    chunk.setBlockState(pos, deco, false);
                }
                if (zoneTypes[idx] == ZONE_OCEAN) {
                    for (int wy = zoneSurfaceYs[idx] + 1; wy <= (int) BASE_Y; wy++) {
                        pos.set(x, wy, z);
                        chunk.setBlockState(pos, Blocks.WATER.defaultBlockState(), false);
                    }
                }
            }
        }

        // Plains overwrite the zone fill column by column: pit (ZONE_NETHER label) and rim
        // (ZONE_END label) columns are rebuilt, and columns with other labels keep their zone
        // terrain.
        if (regionIndex < 0 && !inUnderworldExclusion) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int worldX = chunkBaseX + x;
                    int worldZ = chunkBaseZ + z;
                    int plainsType = getPlainsZoneType(worldX, worldZ, sharedPlainsCenter);
                    if (plainsType == ZONE_NETHER || plainsType == ZONE_END)
                        fillPlainsColumn(chunk, pos, x, z, worldX, worldZ, sharedPlainsCenter, plainsType);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 3: Mountain terrain fill
        // ---------------------------------------------------------------------------
        if (regionIndex >= 0) {
            // Carves each mountain from its top down to Y 64. Up to Y 66 mountain columns stay
            // solid; above that, columns inside the hollow radius for their side become air and
            // the rest become palette blocks, with cavities cut where the column faces the
            // underworld or nearly so.
            for (int y = maxMtnSurface; y >= (int) BASE_Y; y--) {
                for (int x = 0; x < 16; x++) {
                    for (int z = 0; z < 16; z++) {
                        int idx = x * 16 + z;
                        if (!columnIsMountain[idx]) continue;
                        if (y > mountainSurfaceYs[idx]) continue;
                        int surfaceY = mountainSurfaceYs[idx];
                        double radialDistNorm = mountainRadialNorms[idx];
                        boolean solid;
                        if (y <= (int) BASE_Y + 2) {
                            solid = radialDistNorm < 1.0;
                        } else {
                            double dot = mountainDotProducts[idx];
                            if (dot > 0.0) {
                                double hollowRadius = getInsideSlopeFactor(y, surfaceY);
                                solid = radialDistNorm >= hollowRadius;
                            } else {
                                double outerShell = getOutsideSlopeFactor(y, surfaceY);
                                solid = radialDistNorm >= outerShell;
                            }
                        }
                        pos.set(x, y, z);
                        if (!solid) {
                            if (!chunk.getBlockState(pos).isAir())
                                chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                        } else {
                            int cavityBi = -1;
                            if (mountainDotProducts[idx] > -0.1) {
                                for (int bi = 0; bi < boundaries.length; bi++) {
                                    int ceilY = ceilYsMtn[idx][bi];
                                    int floorY = floorYsMtn[idx][bi];
                                    if (ceilY != -1 && y > floorY && y <= ceilY) { cavityBi = bi; break; }
                                }
                            }
                            // Cavities at boundary index 6 (Y 530) are filled with water and all
                            // others with air; e.g. boundary 270 cavities are open.
                            if (cavityBi >= 0) {
                                BlockState cavityFill = (cavityBi == 6) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
                                chunk.setBlockState(pos, cavityFill, false);
                            } else {
                                chunk.setBlockState(pos, getMountainBlock(regionIndex, chunkBaseX + x, chunkBaseZ + z, y), false);
                            }
                        }
                    }
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 4: Underworld floor fill (noisy surface + 4-dirt + layered interior)
        // ---------------------------------------------------------------------------
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = chunkBaseX + x;
                int worldZ = chunkBaseZ + z;
                double dx = worldX - UNDERWORLD_CENTER_X;
                double dz = worldZ - UNDERWORLD_CENTER_Z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist >= RING_RADIUS) continue;
                // Writes the basin floor from its noisy top down to minY: grass on top, four dirt
                // below, then band blocks, which are all underworld dirt because the floor is at
                // most Y 82; e.g. floor 73 gives grass at 73 and dirt at 69–72.
                int floorY = getUnderworldFloorY(worldX, worldZ);
                for (int y = floorY; y >= minY; y--) {
                    if (!isInsideUnderworldAtY(dist, y)) continue;
                    pos.set(x, y, z);
                    BlockState floorBlock;
                    if (y == floorY) floorBlock = BlockInit.UNDERWORLD_GRASS_BLOCK.get().defaultBlockState();
                    else if (y >= floorY - 4) floorBlock = BlockInit.UNDERWORLD_DIRT.get().defaultBlockState();
                    else floorBlock = getUnderworldInteriorBlock(y);
                    chunk.setBlockState(pos, floorBlock, false);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 5: Inner barrier wall
        // ---------------------------------------------------------------------------
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = chunkBaseX + x;
                int worldZ = chunkBaseZ + z;
                double dx = worldX - UNDERWORLD_CENTER_X;
                double dz = worldZ - UNDERWORLD_CENTER_Z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                // Only columns 995 to 1605 blocks out can touch the wall. In them each Y from 91
                // to 849 gets a barrier block where the column is within 2 blocks of that height's
                // wall radius, a skin about four to five columns thick that leans outward with
                // height.
                if (dist < RING_RADIUS - RING_WIDTH - 5 || dist > RING_RADIUS + 5) continue;
                for (int y = 91; y < 850; y++) {
                    double innerRadius = getInnerWallRadiusAtY(y);
                    if (Math.abs(dist - innerRadius) <= 2.0) {
                        pos.set(x, y, z);
                        chunk.setBlockState(pos, BlockInit.UNBREAKABLE_BLOCK.get().defaultBlockState(), false);
                    }
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 6: Ceiling barrier
        // ---------------------------------------------------------------------------
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int idx = x * 16 + z;
                if (!columnInUwRange[idx]) continue;
                if (uwDists[idx] >= RING_RADIUS) continue;
                // Five barrier layers, Y 846 to 850, cap the whole basin disc.
                int ceilTop = 850;
                for (int y = ceilTop; y >= ceilTop - 4; y--) {
                    pos.set(x, y, z);
                    chunk.setBlockState(pos, BlockInit.UNBREAKABLE_BLOCK.get().defaultBlockState(), false);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 6b: Flora on the underworld floor
        // ---------------------------------------------------------------------------
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int worldX = chunkBaseX + x;
                int worldZ = chunkBaseZ + z;
                double dx = worldX - UNDERWORLD_CENTER_X;
                double dz = worldZ - UNDERWORLD_CENTER_Z;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist >= RING_RADIUS) continue;
                // A wither rose goes where a noise sampled every 4 blocks is at most 0.15, and
                // only when the floor block is still underworld grass and the cell above it is
                // air.
                double roseChance = pseudoNoise(worldX / 4.0, worldZ / 4.0, 998877112L);
                if (roseChance > 0.15) continue;
                int floorY = getUnderworldFloorY(worldX, worldZ);
                int roseY  = floorY + 1;
                if (roseY >= maxY) continue;
                pos.set(x, roseY, z);
                BlockState below = chunk.getBlockState(new BlockPos(x, floorY, z));
                if (below.is(BlockInit.UNDERWORLD_GRASS_BLOCK.get())
                        && chunk.getBlockState(pos).isAir()) {
                    chunk.setBlockState(pos, Blocks.WITHER_ROSE.defaultBlockState(), false);
                }
            }
        }

        // ---------------------------------------------------------------------------
        // Phase 7: Underworld blocks
        // ---------------------------------------------------------------------------
        for (int y = maxUwSurface; y >= (int) BASE_Y; y--) {
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    int idx = x * 16 + z;
                    if (!columnInUwRange[idx]) continue;
                    // A ring cell is written when it lies at or below the column's ring surface,
                    // inside the flared slope and, within the disc, above the floor; e.g. a column
                    // 1189 out is filled, cavities aside, from above its floor up to Y 457.
                    if (y > uwSurfaceYs[idx]) continue;
                    double dist = uwDists[idx];
                    if (!uwIsInside[x][z][y - minY]) continue;
                    if (dist < RING_RADIUS && y <= uwFloorYs[idx]) continue;
                    pos.set(x, y, z);
                    // Outer-slot columns are emptied above Y 720, cutting notches through the top
                    // of the crest at the disc edge.
                    if (columnInOuterHole[idx] && y > VOID_CAP) { chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false); continue; }
                    boolean nearInnerWall = false;
                    if (dist <= RING_RADIUS && y > uwFloorYs[idx]) {
                        double tNorm = (y - BASE_Y) / (PEAK_Y - BASE_Y);
                        if (tNorm < 1.0) {
                            double rawAtY = Math.pow(tNorm, 1.0 / 0.6);
                            double flaredWidthAtY = RING_WIDTH * (1.0 + FLARE_STRENGTH * tNorm);
                            double distFromRingAtY = (1.0 - rawAtY) * flaredWidthAtY;
                            double innerSurfaceDist = RING_RADIUS - distFromRingAtY;
                            nearInnerWall = dist >= innerSurfaceDist && dist <= innerSurfaceDist + 3.0;
                        }
                    }
                    // Inside the disc, cavity cells become air, or water for boundary index 7 (Y
                    // 640), which lies in band 8, the band the spawn scanners treat as
                    // water-filled.
                    if (dist <= RING_RADIUS && y > uwFloorYs[idx]) {
                        int carvedBi = -1;
                        for (int bi = 0; bi < boundaries.length; bi++) {
                            int ceilY = ceilYsUw[idx][bi];
                            int floorY = floorYsUw[idx][bi];
                            if (ceilY != -1 && y > floorY && y <= ceilY) { carvedBi = bi; break; }
                        }
                        if (carvedBi >= 0) {
                            BlockState carvedFill = (carvedBi == 7) ? Blocks.WATER.defaultBlockState() : Blocks.AIR.defaultBlockState();
                            chunk.setBlockState(pos, carvedFill, false);
                            continue;
                        }
                        // Where the column is inside a hole square of pair bi, the solid between
                        // cavity bi's ceiling and cavity bi+1's floor is cleared, a shaft joining
                        // vertically adjacent cavities; e.g. pair 0 links the Y 90 cavity to the Y
                        // 150 one.
                        if (columnHolePairMask[idx] != 0 && dist <= RING_RADIUS && y > uwFloorYs[idx]) {
                            boolean isHoleShaft = false;
                            for (int bi = 0; bi < LEDGE_PAIR_COUNT; bi++) {
                                if ((columnHolePairMask[idx] & (1 << bi)) != 0) {
                                    int lowerCeil = ceilYsUw[idx][bi];
                                    int upperFloor = floorYsUw[idx][bi + 1];
                                    if (lowerCeil != -1 && upperFloor != -1 && y > lowerCeil && y <= upperFloor) {
                                        isHoleShaft = true;
                                        break;
                                    }
                                }
                            }
                            if (isHoleShaft) { chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false); continue; }
                        }
                    }
                    if (columnNearOuterHole[idx] && dist > RING_RADIUS && y > CEIL_REF - 20) {
                        chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                        continue;
                    }
                    // A cell counts as surface when it tops the column or the cell above it is
                    // outside the slope; interior cells 1300 to 1600 out take the interior block,
                    // all others the surface block.
                    boolean isSurf = (y == uwSurfaceYs[idx]) || !uwIsInside[x][z][y + 1 - minY];
                    boolean isInterior = dist >= RING_RADIUS - 300.0 && dist <= RING_RADIUS;
                    BlockState block = (!isSurf && isInterior) ? getUnderworldInteriorBlock(y) : getUnderworldSurfaceBlock(y);
                    chunk.setBlockState(pos, block, false);
                }
            }
        }
    }

    /**
     * Carving does nothing; cavities are cut in buildSurface.
     */
    @Override public void applyCarvers(WorldGenRegion level, long seed, RandomState random, BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk, GenerationStep.Carving step) {}

    @Override
    public void spawnOriginalMobs(WorldGenRegion region) { }

    /**
     * Returns an empty table, so this generator offers no natural spawns; mobs come from
     * SpiritWorldSpawnHandler.
     */
    @NotNull
    @Override
    public WeightedRandomList<MobSpawnSettings.SpawnerData> getMobsAt(@NotNull Holder<Biome> biome, @NotNull StructureManager structures, @NotNull MobCategory category, @NotNull BlockPos pos) {
        return WeightedRandomList.create();
    }

    /**
     * Game-bus subscriber that owns Spirit World spawning and per-mob adjustments. Its static
     * state, including a tick counter, the per-chunk mob counts and two lazily built spawn tables,
     * lasts as long as the class is loaded.
     */
    @Mod.EventBusSubscriber(modid = "lotm", bus = Mod.EventBusSubscriber.Bus.FORGE)
    public static class SpiritWorldSpawnHandler {
        /**
         * Percent chance that an attempt near a player outside the basin continues;
         * CHUNK_LOAD_RARITY is the same for new-chunk attempts.
         */
        public static final int MOB_SPAWN_RARITY = 25;
        public static final int CHUNK_LOAD_RARITY = 12;
        /**
         * Approximate mobs per chunk, keyed by chunkKey: raised when a new mob joins, lowered for
         * the chunk a mob dies in if that chunk has an entry, and cleared for chunks no longer
         * loaded every 600 ticks. Spawning stops when the nearby total reaches 6.
         */
        private static final Map<Long, Integer> chunkMobCounts = new ConcurrentHashMap<>();
        private static final UUID LAYER_DAMAGE_UUID = UUID.fromString("f6171539-c59b-4cf8-aea7-b10d3f072695");
        private static final UUID LAYER_HEALTH_UUID = UUID.fromString("4a3d4562-f7a0-461a-a6aa-c3f5e47c71f6");
        private static final UUID LAYER_ARMOR_UUID = UUID.fromString("75aa495a-a1e6-4a0b-9031-a478318a99b2");

        private static final Map<String, Long> lastDenyLog = new ConcurrentHashMap<>();
        private static final long DENY_LOG_COOLDOWN_TICKS = 200L;
        /**
         * Counts ServerTickEvent.Pre calls since the class loaded; it is not saved, so the 100,
         * 600 and 1200 tick schedules restart with the server.
         */
        private static long currentTick = 0;
        private static List<MobSpawnSettings.SpawnerData> generalSpawns = null;
        private static Map<Integer, List<MobSpawnSettings.SpawnerData>> zoneSpawns = null;

        /**
         * Packs chunk X into the low 32 bits and chunk Z into the high 32; masking first stops a
         * negative X from sign-extending over Z. E.g. (-1, 2) packs to 0x00000002FFFFFFFF, and the
         * pruning lambda unpacks with the same mask and >>> 32.
         */
        private static long chunkKey(int chunkX, int chunkZ) {
            return (chunkX & 0xFFFFFFFFL) | ((chunkZ & 0xFFFFFFFFL) << 32);
        }

        /**
         * Every 100 ticks, for each Spirit World level: every 600 ticks also prunes counts of
         * chunks the level no longer holds, then runs one spawn pass around its players; a second
         * loop then sets its time of day to 5000. Every 1200 ticks the perf counters are cleared
         * first, so tick 1200 resets, prunes and spawns.
         */
        @SubscribeEvent
        public static void onServerTick(ServerTickEvent.Pre event) {
            currentTick++;
            if (currentTick % 1200 == 0) PerfMetrics.reset();
            if (currentTick % 100 == 0) {

                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) continue;
                    if (currentTick % 600 == 0) chunkMobCounts.keySet().removeIf(key -> {
                        int cx = (int)(key & 0xFFFFFFFFL), cz = (int)(key >>> 32);
                        return !level.hasChunk(cx, cz);
                    });
                    trySpawnMobsInLevel(level, true);
                }
                for (ServerLevel level : event.getServer().getAllLevels()) {
                    if (level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) level.setDayTime(5000);

                }
            }
        }

        /**
         * Runs for every entity added to a Spirit World server level. Newly created mobs, not
         * loaded from disk and not already cancelled, are filtered, adjusted, buffed by the band
         * of their Y and counted; refused mobs return before being counted. Any living entity that
         * reaches the last line, including players and mobs loaded from disk, joins the
         * SPIRIT_WORLD_TICK loop.
         */
        @SubscribeEvent
        public static void onMobJoin(EntityJoinLevelEvent event) {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
            Entity entity = event.getEntity();
            if (entity instanceof Mob mob && !event.isCanceled() && !event.loadedFromDisk()) {
                if (BeyonderUtil.isNearUnderworld(mob, 500)) mob.getPersistentData().putBoolean("spawnedInUnderworld", true);
                BlockPos mobPos = entity.blockPosition();
                // Above Y 100 inside the disc, a mob with neither a solid block nor water beneath
                // it is refused, e.g. one placed in open air inside a cavity shaft.
                if (mobPos.getY() > 100 && isInsideUnderworldRing(mobPos.getX(), mobPos.getZ())) {
                    BlockState below = level.getBlockState(mobPos.below());
                    if (!below.isSolid() && !below.is(Blocks.WATER)) { event.setCanceled(true); return; }
                }
                // Math.random() > 0.01 refuses about 99 % of these joins, and 0.005 about 99.5 %
                // for hunters, including ones the spawner itself adds.
                if (entity instanceof WanderingEntity && Math.random() > 0.01) { event.setCanceled(true); return; }
                if (entity instanceof InterdimensionalHunterEntity && Math.random() > 0.005) { event.setCanceled(true); return; }
                // Wardens are kept from despawning and get a 1200-tick dig cooldown memory; ghasts
                // are lifted 30 blocks, magma cubes forced to size 4 and drowned handed a trident.
                if (entity instanceof Warden warden) { warden.setPersistenceRequired(); warden.getBrain().setMemoryWithExpiry(MemoryModuleType.DIG_COOLDOWN, Unit.INSTANCE, 1200); }
                if (entity instanceof Ghast) entity.teleportTo(entity.getX(), entity.getY() + 30, entity.getZ());
                if (entity instanceof MagmaCube mc) mc.setSize(4, true);
                if (entity instanceof Drowned drowned) drowned.setItemInHand(InteractionHand.MAIN_HAND, Items.TRIDENT.getDefaultInstance());
                // The band comes from Y alone, anywhere in the dimension: a mob joining on a
                // surface zone at Y 80 counts as band 1 and gets ×5 health and ×3 damage.
                int layerIndex = getMountainLayerIndexStatic(mob.blockPosition().getY());
                applyLayerEffects(mob, layerIndex);
                int cx = (int)entity.getX() >> 4, cz = (int)entity.getZ() >> 4;
                chunkMobCounts.merge(chunkKey(cx, cz), 1, Integer::sum);
            }
            if (entity instanceof LivingEntity living) EventManager.addToRegularLoop(living, EFunctions.SPIRIT_WORLD_TICK.get());
        }

        /**
         * Lowers the count of the chunk the mob dies in; computeIfPresent returning null removes
         * an entry at 1, and a chunk without an entry is left alone.
         */
        @SubscribeEvent
        public static void onMobDeath(LivingDeathEvent event) {
            if (!(event.getEntity().level() instanceof ServerLevel level)) return;
            if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
            if (!(event.getEntity() instanceof Mob)) return;
            int cx = (int)event.getEntity().getX() >> 4, cz = (int)event.getEntity().getZ() >> 4;
            long key = chunkKey(cx, cz);
            chunkMobCounts.computeIfPresent(key, (k, v) -> v <= 1 ? null : v - 1);
        }

        /**
         * Seven mod mobs, each of weight 1, mixed into every pool outside the basin; against zone
         * weights of 10 to 50 they are rare, e.g. 1 in 97 each with the zone 0 table (weights
         * summing to 90) added.
         */
        public static List<MobSpawnSettings.SpawnerData> getGeneralSpawns() {
            if (generalSpawns == null) {
                generalSpawns = List.of(
                        new MobSpawnSettings.SpawnerData(EntityInit.BLACK_DREAM_TAPIR.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.EARTH_SPIRIT.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.FLAME_SPIRIT.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.FROST_SPIRIT.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.SPIRIT_EATER.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.INTERDIMENSIONAL_HUNTER.get(), 1, 1, 1),
                        new MobSpawnSettings.SpawnerData(EntityInit.WANDERING.get(), 1, 1, 1));
            }
            return generalSpawns;
        }

        /**
         * Keyed by the zone ids 0 to 6 of getZoneType; a zone type of -1 finds no list, leaving
         * only the general spawns.
         */
        static Map<Integer, List<MobSpawnSettings.SpawnerData>> getZoneSpawns() {
            if (zoneSpawns == null) {
                zoneSpawns = Map.of(
                        0, List.of(
                                new MobSpawnSettings.SpawnerData(EntityInit.ASMANN.get(), 30, 1, 2),
                                new MobSpawnSettings.SpawnerData(EntityInit.GIANT_ZOMBIE.get(), 10, 1, 1),
                                new MobSpawnSettings.SpawnerData(EntityInit.GIANT_SKELETON.get(), 10, 1, 1),
                                new MobSpawnSettings.SpawnerData(EntityInit.EARTH_SPIRIT.get(), 40, 2, 4)),
                        1, List.of(
                                new MobSpawnSettings.SpawnerData(EntityType.BLAZE, 25, 2, 4),
                                new MobSpawnSettings.SpawnerData(EntityInit.FLAME_SPIRIT.get(), 30, 1, 2),
                                new MobSpawnSettings.SpawnerData(EntityType.GHAST, 15, 1, 1),
                                new MobSpawnSettings.SpawnerData(EntityType.HOGLIN, 20, 2, 3)),
                        2, List.of(
                                new MobSpawnSettings.SpawnerData(EntityType.ENDERMAN, 30, 2, 4),
                                new MobSpawnSettings.SpawnerData(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), 20, 1, 3),
                                new MobSpawnSettings.SpawnerData(EntityType.PHANTOM, 25, 1, 2)),
                        3, List.of(
                                new MobSpawnSettings.SpawnerData(EntityType.WARDEN, 50, 1, 1)),
                        4, List.of(
                                new MobSpawnSettings.SpawnerData(EntityType.POLAR_BEAR, 20, 3, 5),
                                new MobSpawnSettings.SpawnerData(EntityInit.FROST_SPIRIT.get(), 30, 1, 2),
                                new MobSpawnSettings.SpawnerData(EntityType.STRAY, 40, 1, 4),
                                new MobSpawnSettings.SpawnerData(EntityType.SNOW_GOLEM, 30, 1, 2)),
                        5, List.of(
                                new MobSpawnSettings.SpawnerData(EntityType.DROWNED, 40, 1, 3),
                                new MobSpawnSettings.SpawnerData(EntityInit.FLAPJACK_OCTOPUS.get(), 20, 1, 3)),
                        6, List.of(
                                new MobSpawnSettings.SpawnerData(EntityInit.DEEP_SEA_MARLIN.get(), 15, 1, 3),
                                new MobSpawnSettings.SpawnerData(EntityInit.LAVOS_SQUID.get(), 20, 1, 3),
                                new MobSpawnSettings.SpawnerData(EntityType.GLOW_SQUID, 40, 1, 4),
                                new MobSpawnSettings.SpawnerData(EntityType.ELDER_GUARDIAN, 20, 1, 4),
                                new MobSpawnSettings.SpawnerData(EntityType.GUARDIAN, 30, 1, 2)));
            }
            return zoneSpawns;
        }

        /**
         * Finds a standing Y inside the basin disc for a band: scans from two below the band top
         * down to, but not including, one above the previous top (or minimum build height + 5 for
         * band 1), returning the first air cell over a solid block, or a water cell for band 8.
         * E.g. band 4 scans Y 268 down to 202. Returns -1 outside the disc or when nothing fits;
         * layerIdx must be at least 1.
         */
        private static int getLedgeSpawnY(ServerLevel level, int x, int z, int layerIdx) {
            double dx = x - UNDERWORLD_CENTER_X, dz = z - UNDERWORLD_CENTER_Z;
            if (Math.sqrt(dx * dx + dz * dz) >= RING_RADIUS) return -1;
            final int[] layerMaxYs = {100, 150, 200, 270, 340, 430, 530, 640, 750, 900};
            int idx = Math.min(layerIdx - 1, layerMaxYs.length - 1);
            int ceilY  = layerMaxYs[idx] - 2;
            int floorY = (idx > 0) ? layerMaxYs[idx - 1] + 1 : level.getMinBuildHeight() + 5;
            boolean waterLayer = (layerIdx == 8);
            for (int y = ceilY; y > floorY; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                BlockState below = level.getBlockState(pos.below());
                boolean occupiable = waterLayer ? state.is(Blocks.WATER) : state.isAir();
                if (occupiable && below.isSolid()) return y;
            }
            return -1;
        }

        /**
         * For newly generated Spirit World chunks, seeds a few mobs. 80 % of chunks return at
         * once, as do chunks whose middle is within 500 blocks of the centre or whose 3 × 3
         * neighbourhood already counts 6 mobs. Inside the basin disc each attempt picks a random
         * band 1 to 10 and a ledge Y; elsewhere 12 % of attempts go on to the heightmap surface
         * and the zone pool. Up to 5 (disc) or 2 mobs are added over three times as many attempts.
         */
        @SubscribeEvent
        public static void onChunkLoad(ChunkEvent.Load event) {
            if (!(event.getLevel() instanceof ServerLevel level)) return;
            if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
            if (!event.isNewChunk()) return;
            if (level.getRandom().nextFloat() > 0.2f) return;
            LevelChunk chunk;
            try {
                chunk = (LevelChunk) event.getChunk();
            } catch (ClassCastException e) {
                return;
            }
            int chunkX = chunk.getPos().x, chunkZ = chunk.getPos().z;
            int chunkMidX = chunk.getPos().getMinBlockX() + 8;
            int chunkMidZ = chunk.getPos().getMinBlockZ() + 8;
            double dx = chunkMidX - UNDERWORLD_CENTER_X, dz = chunkMidZ - UNDERWORLD_CENTER_Z;
            // No chunk-load spawns within 500 blocks of the underworld centre
            if (dx * dx + dz * dz < 500.0 * 500.0) return;
            int existing = 0;
            for (int cx = chunkX - 1; cx <= chunkX + 1; cx++)
                for (int cz = chunkZ - 1; cz <= chunkZ + 1; cz++) existing += chunkMobCounts.getOrDefault(chunkKey(cx, cz), 0);
            if (existing >= 6) return;
            RandomSource rand = level.getRandom();
            boolean inMountain = SpiritWorldChunkGenerator.isInsideMountainRegion(chunkMidX, chunkMidZ);
            int maxSpawns = inMountain ? UNDERWORLD_SPAWN_MULTIPLIER : 2;
            int spawned = 0, attempts = 3 * maxSpawns;
            while (attempts-- > 0 && spawned < maxSpawns) {
                int spawnX = chunk.getPos().getMinBlockX() + rand.nextInt(16);
                int spawnZ = chunk.getPos().getMinBlockZ() + rand.nextInt(16);
                List<MobSpawnSettings.SpawnerData> pool; int spawnY;
                if (inMountain) {
                    int layerIdx = 1 + rand.nextInt(MOUNTAIN_LAYER_SPAWNS.length);
                    int arrIdx = layerIdx - 1;
                    Object[] layerEntries = MOUNTAIN_LAYER_SPAWNS[arrIdx];
                    // Band 10 has no entries, so a roll of band 10 uses up the attempt.
                    if (layerEntries.length == 0) continue;
                    pool = new ArrayList<>();
                    for (Object e : layerEntries) if (e instanceof MobSpawnSettings.SpawnerData sd) pool.add(sd);
                    spawnY = getLedgeSpawnY(level, spawnX, spawnZ, layerIdx);
                    if (spawnY < 0) continue;
                } else {
                    if (rand.nextInt(100) >= CHUNK_LOAD_RARITY) continue;
                    spawnY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnX, spawnZ);
                    if (spawnY < level.getMinBuildHeight() + 5) continue;
                    int zoneType = getZoneTypeStatic(spawnX, spawnZ);
                    pool = new ArrayList<>(getGeneralSpawns());
                    List<MobSpawnSettings.SpawnerData> zoneList = getZoneSpawns().get(zoneType);
                    if (zoneList != null) pool.addAll(zoneList);
                }
                if (pool.isEmpty()) continue;
                BlockPos spawnPos = new BlockPos(spawnX, spawnY, spawnZ);
                if (level.getBlockState(spawnPos.below()).is(BlockInit.UNBREAKABLE_BLOCK.get())) continue;
                BlockState spawnPosState = level.getBlockState(spawnPos);
                // Spawn position must be air or water
                if (!spawnPosState.isAir() && !spawnPosState.is(Blocks.WATER)) continue;
                // Weighted pick: roll in [0, total) and take the first entry whose running sum
                // exceeds it. E.g. band 2 weights 8, 4, 4, 8 total 24; a roll of 13 passes 8 and
                // 12 and lands on the polar bear at 16.
                int totalWeight = pool.stream().mapToInt(s -> s.getWeight().asInt()).sum();
                if (totalWeight == 0) continue;
                int roll = rand.nextInt(totalWeight), cumulative = 0;
                MobSpawnSettings.SpawnerData chosen = pool.get(pool.size() - 1);
                for (MobSpawnSettings.SpawnerData entry : pool) {
                    cumulative += entry.getWeight().asInt();
                    if (roll < cumulative) { chosen = entry; break; }
                }
                float entityHeight = chosen.type.getHeight();
                // The mob's height rounded up, e.g. 1.95 needs 2 cells, must be air from the spawn
                // cell upward, or air or water in band 8.
                int clearanceNeeded = (int) Math.ceil(entityHeight);
                boolean isPrismarineLayer = getMountainLayerIndexStatic(spawnY) == 8;
                boolean hasClearance = true;
                for (int h = 0; h < clearanceNeeded; h++) {
                    BlockState clearState = level.getBlockState(spawnPos.above(h));
                    boolean clear = isPrismarineLayer
                            ? (clearState.isAir() || clearState.is(Blocks.WATER))
                            : clearState.isAir();
                    if (!clear) { hasClearance = false; break; }
                }
                if (!hasClearance) continue;
                Entity mob = chosen.type.create(level);
                // A pig created here is swapped for a snow golem; golems get the NoMelt flag that
                // onLivingHurt reads and an endless, particle-free fire resistance.
                if (mob instanceof Pig) mob = EntityType.SNOW_GOLEM.create(level);
                if (mob instanceof Mob m) {
                    if (m instanceof SnowGolem sg) { CompoundTag tag = sg.getPersistentData(); tag.putBoolean("NoMelt", true); sg.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false)); }
                    m.moveTo(spawnX + 0.5, (double) spawnY, spawnZ + 0.5, rand.nextFloat() * 360f, 0f);
                    // The magma cube size is set after finalizeSpawn so the fixed size is the one
                    // kept; endermen and endermites are made persistent on this path only.
                    m.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.NATURAL, null);
                    if (m instanceof MagmaCube mc) mc.setSize(4, true);
                    if (m instanceof Endermite || m instanceof EnderMan) m.setPersistenceRequired();
                    // Adding the entity fires onMobJoin, which may still refuse it; spawned counts
                    // it either way.
                    level.addFreshEntityWithPassengers(m);
                    spawned++;
                }
            }
        }

        /**
         * One spawn pass per player in the level. The search radius comes from the simulation
         * distance: 10 chunks gives 7 after ×0.75, so radius (7 − 1) × 16 = 96, never below 32.
         * Players with 6 or more counted mobs in the surrounding 7 × 7 chunks are skipped. Up to 5
         * mobs (player inside the basin disc) or 3 are tried over eight times as many random
         * points.
         */
        private static void trySpawnMobsInLevel(ServerLevel level, boolean isTick) {
            RandomSource rand = level.getRandom();
            int simChunks = (int) Math.max(5.0, level.getServer().getPlayerList().getSimulationDistance() * 0.75);
            int spawnRadius = Math.max(32, (simChunks - 1) * 16);
            for (Player player : level.players()) {
                double pdx = player.getX() - UNDERWORLD_CENTER_X;
                double pdz = player.getZ() - UNDERWORLD_CENTER_Z;
                int chunkX = (int) player.getX() >> 4, chunkZ = (int) player.getZ() >> 4;
                int nearby = 0;
                for (int cx = chunkX - 3; cx <= chunkX + 3; cx++)
                    for (int cz = chunkZ - 3; cz <= chunkZ + 3; cz++) nearby += chunkMobCounts.getOrDefault(chunkKey(cx, cz), 0);
                if (nearby >= 6) { continue;
                }
                boolean inMountain = SpiritWorldChunkGenerator.isInsideMountainRegion(
                        (int) player.getX(), (int) player.getZ());
                int maxSpawns = inMountain ? UNDERWORLD_SPAWN_MULTIPLIER : 3;
                int spawned = 0, attempts = 8 * maxSpawns;
                while (attempts-- > 0 && spawned < maxSpawns) {
                    // Offsets are drawn from [-radius, radius − 1] on each axis, and points in
                    // chunks the level does not hold are skipped.
                    int spawnX = (int) player.getX() + rand.nextInt(spawnRadius * 2) - spawnRadius;
                    int spawnZ = (int) player.getZ() + rand.nextInt(spawnRadius * 2) - spawnRadius;
                    if (!level.hasChunk(spawnX >> 4, spawnZ >> 4)) continue;
                    double ddx = spawnX - player.getX(), ddz = spawnZ - player.getZ();
                    if (ddx * ddx + ddz * ddz < MIN_SPAWN_DIST_SQ && BeyonderUtil.inCombat(player)) continue;
                    List<MobSpawnSettings.SpawnerData> pool; int spawnY;
                    // A player inside the disc draws from the table of their own band and stands
                    // mobs on ledges of that band; points outside the disc fail the ledge scan.
                    if (inMountain) {
                        int playerLayer = getMountainLayerIndexStatic((int) player.getY());
                        int arrIdx = playerLayer - 1;
                        if (arrIdx < 0 || arrIdx >= MOUNTAIN_LAYER_SPAWNS.length) continue;
                        Object[] layerEntries = MOUNTAIN_LAYER_SPAWNS[arrIdx];
                        if (layerEntries.length == 0) continue;
                        pool = new ArrayList<>();
                        for (Object e : layerEntries) if (e instanceof MobSpawnSettings.SpawnerData sd) pool.add(sd);
                        spawnY = getLedgeSpawnY(level, spawnX, spawnZ, playerLayer);
                        if (spawnY < 0) continue;
                    } else {
                        // A point inside the disc while the player is outside still uses the
                        // player's band, through the inclusive scan of
                        // getUnderworldLedgeOrFloorSpawnY.
                        if (SpiritWorldChunkGenerator.isInsideUnderworldRing(spawnX, spawnZ)) {
                            int playerLayer = getMountainLayerIndexStatic((int) player.getY());
                            int arrIdx = playerLayer - 1;
                            if (arrIdx < 0 || arrIdx >= MOUNTAIN_LAYER_SPAWNS.length) continue;
                            Object[] layerEntries = MOUNTAIN_LAYER_SPAWNS[arrIdx];
                            if (layerEntries.length == 0) continue;
                            pool = new ArrayList<>();
                            for (Object e : layerEntries)
                                if (e instanceof MobSpawnSettings.SpawnerData sd) pool.add(sd);
                            spawnY = getUnderworldLedgeOrFloorSpawnY(level, spawnX, spawnZ, (int) player.getY());
                            if (spawnY < 0) continue;
                            double uwDX = spawnX - UNDERWORLD_CENTER_X, uwDZ = spawnZ - UNDERWORLD_CENTER_Z;
                        } else {
                            // Only 25 % of these attempts continue; they stand on the
                            // motion-blocking surface and draw from the general plus zone spawns.
                            if (rand.nextInt(100) >= MOB_SPAWN_RARITY) continue;
                            spawnY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, spawnX, spawnZ);
                            if (spawnY < level.getMinBuildHeight() + 5) continue;
                            int zoneType = getZoneTypeStatic(spawnX, spawnZ);
                            pool = new ArrayList<>(getGeneralSpawns());
                            List<MobSpawnSettings.SpawnerData> zoneList = getZoneSpawns().get(zoneType);
                            if (zoneList != null) pool.addAll(zoneList);
                        }
                    }
                    if (pool.isEmpty()) continue;
                    BlockPos spawnPos = new BlockPos(spawnX, spawnY, spawnZ);
                    if (level.getBlockState(spawnPos.below()).is(BlockInit.UNBREAKABLE_BLOCK.get())) continue;
                    BlockState spawnPosState = level.getBlockState(spawnPos);
                    // Spawn position must be air or water
                    if (!spawnPosState.isAir() && !spawnPosState.is(Blocks.WATER)) continue;
                    int totalWeight = pool.stream().mapToInt(s -> s.getWeight().asInt()).sum();
                    if (totalWeight == 0) continue;
                    int roll = rand.nextInt(totalWeight), cumulative = 0;
                    MobSpawnSettings.SpawnerData chosen = pool.get(pool.size() - 1);
                    for (MobSpawnSettings.SpawnerData entry : pool) {
                        cumulative += entry.getWeight().asInt();
                        if (roll < cumulative) { chosen = entry; break; }
                    }
                    float entityHeight = chosen.type.getHeight();
                    int clearanceNeeded = (int) Math.ceil(entityHeight);
                    boolean isPrismarineLayer = getMountainLayerIndexStatic(spawnY) == 8;
                    boolean hasClearance = true;
                    for (int h = 0; h < clearanceNeeded; h++) {
                        BlockState clearState = level.getBlockState(spawnPos.above(h));
                        boolean clear = isPrismarineLayer
                                ? (clearState.isAir() || clearState.is(Blocks.WATER))
                                : clearState.isAir();
                        if (!clear) { hasClearance = false; break; }
                    }
                    if (!hasClearance) continue;
                    Entity mob = chosen.type.create(level);
                    if (mob instanceof Pig) mob = EntityType.SNOW_GOLEM.create(level);
                    if (mob instanceof Mob m) {
                        if (m instanceof SnowGolem sg) { CompoundTag tag = sg.getPersistentData(); tag.putBoolean("NoMelt", true); sg.addEffect(new MobEffectInstance(MobEffects.FIRE_RESISTANCE, Integer.MAX_VALUE, 0, false, false)); }
                        m.moveTo(spawnX + 0.5, (double) spawnY, spawnZ + 0.5, rand.nextFloat() * 360f, 0f);
                        m.finalizeSpawn(level, level.getCurrentDifficultyAt(spawnPos), MobSpawnType.NATURAL, null);
                        if (m instanceof MagmaCube mc) mc.setSize(4, true);
                        level.addFreshEntityWithPassengers(m);
                        spawned++;
                    }
                }
            }
        }

        private static double uwPseudoNoiseStatic(double x, double z, long seed) {
            long ix = (long)Math.floor(x), iz = (long)Math.floor(z);
            double fx = x - Math.floor(x), fz = z - Math.floor(z);
            fx = fx * fx * (3 - 2 * fx); fz = fz * fz * (3 - 2 * fz);
            double v00 = hashStatic(ix,     iz,     seed);
            double v10 = hashStatic(ix + 1, iz,     seed);
            double v01 = hashStatic(ix,     iz + 1, seed);
            double v11 = hashStatic(ix + 1, iz + 1, seed);
            return v00 + (v10 - v00) * fx + (v01 - v00) * fz + (v00 - v10 - v01 + v11) * fx * fz;
        }

        private static double uwOctaveNoiseStatic(double x, double z, long seed, int octaves) {
            double noise = 0.0; double amp = 0.5; double freq = 1.0; double total = 0.0;
            for (int i = 0; i < octaves; i++) {
                noise += uwPseudoNoiseStatic(x * freq, z * freq, seed + i * 997L) * amp;
                total += amp; amp *= 0.5; freq *= 2.1;
            }
            return noise / total;
        }

        private static int getUnderworldFloorYStatic(int worldX, int worldZ) {
            double n1 = uwOctaveNoiseStatic(worldX / UW_FLOOR_NOISE_SCALE, worldZ / UW_FLOOR_NOISE_SCALE, 112233445L, 4);
            double n2 = uwOctaveNoiseStatic(worldX / (UW_FLOOR_NOISE_SCALE * 0.4), worldZ / (UW_FLOOR_NOISE_SCALE * 0.4), 667788991L, 3);
            double combined = n1 * 0.65 + n2 * 0.35;
            combined = combined * combined * (3.0 - 2.0 * combined);
            return (int)(BASE_Y + combined * UW_FLOOR_NOISE_AMP);
        }

        /**
         * Like getLedgeSpawnY, but takes the band from the player's Y, clamps the band index into
         * range and includes the bottom Y in the scan; e.g. a player at Y 120 is in band 2,
         * scanning Y 148 down to 101.
         */
        private static int getUnderworldLedgeOrFloorSpawnY(ServerLevel level, int x, int z, int playerY) {
            double dx = x - UNDERWORLD_CENTER_X, dz = z - UNDERWORLD_CENTER_Z;
            if (Math.sqrt(dx * dx + dz * dz) >= RING_RADIUS) return -1;
            int layerIdx = getMountainLayerIndexStatic(playerY);
            final int[] layerMaxYs = {100, 150, 200, 270, 340, 430, 530, 640, 750, 900};
            int arrIdx = Math.max(0, Math.min(layerIdx - 1, layerMaxYs.length - 1));
            int scanTop    = layerMaxYs[arrIdx] - 2;
            int scanBottom = (arrIdx > 0) ? layerMaxYs[arrIdx - 1] + 1 : level.getMinBuildHeight() + 5;
            boolean waterLayer = (layerIdx == 8); // prismarine: water is occupiable
            for (int y = scanTop; y >= scanBottom; y--) {
                BlockPos pos = new BlockPos(x, y, z);
                BlockState state = level.getBlockState(pos);
                BlockState below = level.getBlockState(pos.below());
                boolean occupiable = waterLayer ? state.is(Blocks.WATER) : state.isAir();
                if (occupiable && below.isSolid()) return y;
            }

            return -1;
        }

        /**
         * Static twin of getZoneType with the same exclusion radius, scale and seed, so a spawn
         * point gets the zone its terrain was built with.
         */
        private static int getZoneTypeStatic(int worldX, int worldZ) {
            double dx = worldX - SpiritWorldChunkGenerator.UNDERWORLD_CENTER_X;
            double dz = worldZ - SpiritWorldChunkGenerator.UNDERWORLD_CENTER_Z;
            if (Math.sqrt(dx * dx + dz * dz) < SpiritWorldChunkGenerator.UNDERWORLD_EXCLUSION) return -1;
            double n = pseudoNoiseStatic(worldX / ZONE_SCALE, worldZ / ZONE_SCALE);
            return (int)(n * ZONE_COUNT) % ZONE_COUNT;
        }

        /**
         * Copy of pseudoNoise with seed 314159 built in, the seed getZoneType uses.
         */
        private static double pseudoNoiseStatic(double x, double z) {
            long ix = (long)Math.floor(x), iz = (long)Math.floor(z);
            double fx = x - Math.floor(x), fz = z - Math.floor(z);
            fx = fx * fx * (3 - 2 * fx); fz = fz * fz * (3 - 2 * fz);
            long seed = 314159L;
            double v00 = hashStatic(ix, iz, seed), v10 = hashStatic(ix + 1, iz, seed);
            double v01 = hashStatic(ix, iz + 1, seed), v11 = hashStatic(ix + 1, iz + 1, seed);
            return v00 + (v10 - v00) * fx + (v01 - v00) * fz + (v00 - v10 - v01 + v11) * fx * fz;
        }

        /**
         * Same mixing as hash, so static and instance noise agree value for value.
         */
        private static double hashStatic(long x, long z, long seed) {
            long h = x * 1664525L + z * 1013904223L + seed * 22695477L;
            h = (h ^ (h >>> 16)) * 0x45d9f3bL; h = h ^ (h >>> 16);
            return (h & 0xFFFFFFL) / (double)(0xFFFFFF);
        }

        /**
         * Maps Y to band 1 to 10 by the same inclusive tops as the interior blocks; e.g. Y 640 is
         * band 8 and Y 641 band 9.
         */
        public static int getMountainLayerIndexStatic(int y) {
            if (y <= 100) return 1; if (y <= 150) return 2; if (y <= 200) return 3;
            if (y <= 270) return 4; if (y <= 340) return 5; if (y <= 430) return 6;
            if (y <= 530) return 7; if (y <= 640) return 8; if (y <= 750) return 9;
            return 10;
        }

        /**
         * Bands near the floor give the largest buffs, falling to ×1.3 health at the top; a band
         * outside 1 to 10 changes nothing.
         */
        private static void applyLayerEffects(LivingEntity live, int layerIndex) {
            if (live.level().isClientSide()) return;
            switch (layerIndex) {
                case 1  -> applyBuffs(live, 5.0f, 3.00f, 1.90f);
                case 2  -> applyBuffs(live, 4.25f, 2.50f, 1.65f);
                case 3  -> applyBuffs(live, 3.80f, 2.10f, 1.40f);
                case 4  -> applyBuffs(live, 3.30f, 1.85f, 1.20f);
                case 5  -> applyBuffs(live, 3.00f, 1.65f, 1.00f);
                case 6  -> applyBuffs(live, 2.50f, 1.50f, 0.80f);
                case 7  -> applyBuffs(live, 2.10f, 1.35f, 0.60f);
                case 8  -> applyBuffs(live, 1.75f, 1.25f, 0.46f);
                case 9  -> applyBuffs(live, 1.50f, 1.20f, 0.32f);
                case 10 -> applyBuffs(live, 1.30f, 1.15f, 0.20f);
            }
        }

        /**
         * Stores the multipliers in persistent data for other systems, then replaces each modifier
         * by its fixed UUID, so applying the buffs again never stacks them. The modifiers are
         * ADD_MULTIPLIED_TOTAL with a value of multiplier - 1: a health multiplier of 5.0 adds +400%.
         * Health is refilled to the new maximum. Armor uses the damage multiplier.
         */
        private static void applyBuffs(LivingEntity living, float healthMultiplier, float damageMultiplier, float abilityStrength) {
            // abilityStrengthBonus is stored as 1 plus the value, e.g. 2.9 for band 1;
            // spiritWorldDamageBuff is the factor onLivingHurt applies to damage this entity deals
            // while it has no pathway.
            if (living.level().isClientSide()) return;
            CompoundTag tag = living.getPersistentData();
            tag.putFloat("abilityStrengthBonus", 1.0f + abilityStrength);
            tag.putFloat("spiritWorldDamageBuff", damageMultiplier);
            tag.putFloat("spiritWorldHealthBuff", healthMultiplier);

            var attackAttr = living.getAttribute(Attributes.ATTACK_DAMAGE);
            if (attackAttr != null) {
                attackAttr.removeModifier(ModifierIds.of(LAYER_DAMAGE_UUID));
                attackAttr.addPermanentModifier(new AttributeModifier(ModifierIds.of(LAYER_DAMAGE_UUID),
                        damageMultiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
            var healthAttr = living.getAttribute(Attributes.MAX_HEALTH);
            if (healthAttr != null) {
                healthAttr.removeModifier(ModifierIds.of(LAYER_HEALTH_UUID));
                healthAttr.addPermanentModifier(new AttributeModifier(ModifierIds.of(LAYER_HEALTH_UUID),
                        healthMultiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
                living.setHealth(living.getMaxHealth());
            }
            var armorAttr = living.getAttribute(Attributes.ARMOR);
            if (armorAttr != null) {
                armorAttr.removeModifier(ModifierIds.of(LAYER_ARMOR_UUID));
                armorAttr.addPermanentModifier(new AttributeModifier(ModifierIds.of(LAYER_ARMOR_UUID),
                        damageMultiplier - 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }

        /**
         * Cancels Spirit World ender teleports of mobs without a target; a mob with a target still
         * teleports.
         */
        @SubscribeEvent
        public static void onEnderTeleport(EntityTeleportEvent.EnderEntity event) {
            if (!(event.getEntity().level() instanceof ServerLevel level)) return;
            if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
            if (event.getEntity() instanceof Mob mob && mob.getTarget() == null) event.setCanceled(true);

        }

        /**
         * The level test reads the entity's current level, so this acts on entities leaving the
         * Spirit World, putting living ones on the SPIRIT_WORLD_TICK loop.
         */
        @SubscribeEvent
        public static void onSwitchDimension(EntityTravelToDimensionEvent event) {
            if (!(event.getEntity().level() instanceof ServerLevel level)) return;
            if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
            Entity entity = event.getEntity();
            if (entity instanceof LivingEntity living) EventManager.addToRegularLoop(living, EFunctions.SPIRIT_WORLD_TICK.get());

        }


    }

    /**
     * Adjusts damage taken in the Spirit World: snow golems flagged NoMelt ignore fire damage, and
     * an attacker, or a projectile's owner, that has no pathway and carries spiritWorldDamageBuff
     * multiplies the amount; e.g. a band-3 mob (2.10) turns 6 damage into 12.6.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (!level.dimension().equals(DimensionInit.SPIRIT_WORLD_LEVEL_KEY)) return;
        if (event.getEntity() instanceof SnowGolem sg) if (event.getSource().is(DamageTypeTags.IS_FIRE) && sg.getPersistentData().getBoolean("NoMelt")) event.setCanceled(true);
        Entity attacker = event.getSource().getEntity();
        if (attacker instanceof Projectile projectile && projectile.getOwner() != null) attacker = projectile.getOwner();
        if (attacker instanceof LivingEntity living && BeyonderUtil.getPathway(living) == null
                && attacker.getPersistentData().contains("spiritWorldDamageBuff")) {
            float amount = attacker.getPersistentData().getFloat("spiritWorldDamageBuff");
            event.setAmount(event.getAmount() * amount);
        }

    }

    /**
     * Configured terrain height percentage; if reading the config throws, 75 is used, scaling
     * heights to 0.75.
     */
    public static int getHeight() {
        try {
            return Configs.COMMON.spiritWorldNoise.get();
        } catch (Exception e) {
            return 75;
        }
    }

    // Finds the nearest plains centre in the surrounding 3x3 cells, or null if none is close enough
    private double[] getNearestPlainsCenter(int worldX, int worldZ) {
        // Plains centres sit on a 1500-block grid: a cell holds one when its selector hash is at
        // most 0.33, placed at a hashed offset inside the cell. The closest centre among the 3 × 3
        // cells around the point wins, and one more than 280 blocks away counts as none.
        double cellX = Math.floor(worldX / PLAINS_SCALE);
        double cellZ = Math.floor(worldZ / PLAINS_SCALE);
        double bestDist = Double.MAX_VALUE;
        double[] bestCenter = null;
        for (int ox = -1; ox <= 1; ox++) {
            for (int oz = -1; oz <= 1; oz++) {
                double cx = cellX + ox;
                double cz = cellZ + oz;
                double selector = hash((long) cx, (long) cz, 192837465L);
                if (selector > 0.33) continue;
                double jitterX = hash((long) cx, (long) cz, 111111111L) * PLAINS_SCALE;
                double jitterZ = hash((long) cx, (long) cz, 222222222L) * PLAINS_SCALE;
                double centerX = cx * PLAINS_SCALE + jitterX;
                double centerZ = cz * PLAINS_SCALE + jitterZ;
                double dx = worldX - centerX, dz = worldZ - centerZ;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist < bestDist) {
                    bestDist = dist;
                    bestCenter = new double[]{centerX, centerZ};
                }
            }
        }
        if (bestCenter == null) return null;
        double dx = worldX - bestCenter[0], dz = worldZ - bestCenter[1];
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist > 280.0) return null;
        return bestCenter;
    }

    /**
     * Pit edge radius by direction: the angle is sampled on a circle of radius 3 in noise space,
     * which closes without a seam at ±π, shifted by the centre × 0.001 so different pits differ.
     * Returns 200 + (mix − 0.5) × 60, between 170 and 230.
     */
    private double getInnerWaterfallRadius(double angle, double centerX, double centerZ) {
        double nx = Math.cos(angle) * 3.0 + centerX * 0.001;
        double nz = Math.sin(angle) * 3.0 + centerZ * 0.001;
        double noise1 = pseudoNoise(nx, nz, 334455667L);
        double noise2 = pseudoNoise(nx * 2.3, nz * 2.3, 556677889L);
        return PLAINS_RADIUS + (noise1 * 0.6 + noise2 * 0.4 - 0.5) * (WATERFALL_AVG_THICKNESS * 1.2);
    }

    /**
     * Rim width by direction, built the same way with other seeds: 20 + 60 × mix, so 20 to 80
     * blocks.
     */
    private double getWaterfallThickness(double angle, double centerX, double centerZ) {
        double nx = Math.cos(angle) * 2.5 + centerX * 0.001;
        double nz = Math.sin(angle) * 2.5 + centerZ * 0.001;
        double noise1 = pseudoNoise(nx, nz, 778899001L);
        double noise2 = pseudoNoise(nx * 1.8, nz * 1.8, 998877665L);
        return 20.0 + (noise1 * 0.5 + noise2 * 0.5) * 60.0;
    }

    /**
     * Classifies a column by distance to the pit centre: inside the pit edge is labelled
     * ZONE_NETHER, inside the rim ZONE_END, beyond it ZONE_DEEP_DARK, and ZONE_OVERWORLD with no
     * centre; the labels reuse zone ids but pick no zone palette.
     */
    private int getPlainsZoneType(int worldX, int worldZ, double[] center) {
        if (center == null) return ZONE_OVERWORLD;
        double dx = worldX - center[0], dz = worldZ - center[1];
        double dist = Math.sqrt(dx * dx + dz * dz);
        double angle = Math.atan2(dz, dx);
        double innerRadius = getInnerWaterfallRadius(angle, center[0], center[1]);
        double outerRadius = innerRadius + getWaterfallThickness(angle, center[0], center[1]);
        if (dist < innerRadius) return ZONE_NETHER;
        if (dist < outerRadius) return ZONE_END;
        return ZONE_DEEP_DARK;
    }

    /**
     * Rebuilds a column from minY up. A pit column gets stone to Y 61, dirt 62–64, grass at 65 and
     * water 66–75, with air above. A rim column gets stone below 65, then from 65 to 265 a wall
     * whose top is lowered by up to 25 blocks by noise, water instead of stone within 5 blocks of
     * the pit edge as the waterfall face, and air above 265.
     */
    private void fillPlainsColumn(ChunkAccess chunk, BlockPos.MutableBlockPos pos, int x, int z, int worldX, int worldZ, double[] center, int plainsType) {
        int minY       = chunk.getMinBuildHeight();
        int groundY    = (int) PLAINS_BASE_Y;
        int waterFloorY = groundY + (int) WATERFALL_WATER_FLOOR_HEIGHT;
        int waterfallTopY = groundY + (int) WATERFALL_HEIGHT;
        if (plainsType == ZONE_NETHER) {
            for (int y = minY; y < groundY - 3; y++) { pos.set(x, y, z); chunk.setBlockState(pos, Blocks.STONE.defaultBlockState(), false); }
            for (int y = groundY - 3; y < groundY; y++) { pos.set(x, y, z); chunk.setBlockState(pos, Blocks.DIRT.defaultBlockState(), false); }
            pos.set(x, groundY, z);
            chunk.setBlockState(pos, Blocks.GRASS_BLOCK.defaultBlockState(), false);
            for (int y = groundY + 1; y <= waterFloorY; y++) { pos.set(x, y, z); chunk.setBlockState(pos, Blocks.WATER.defaultBlockState(), false); }
            for (int y = waterFloorY + 1; y < chunk.getMaxBuildHeight(); y++) {
                pos.set(x, y, z);
                if (!chunk.getBlockState(pos).isAir()) chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
            }
        } else if (plainsType == ZONE_END) {
            double dx = worldX - center[0], dz = worldZ - center[1];
            double dist = Math.sqrt(dx * dx + dz * dz);
            double angle = Math.atan2(dz, dx);
            double innerRadius = getInnerWaterfallRadius(angle, center[0], center[1]);
            boolean isWaterFace = (dist - innerRadius) < 5.0;
            for (int y = minY; y < groundY; y++) { pos.set(x, y, z); chunk.setBlockState(pos, Blocks.STONE.defaultBlockState(), false); }
            for (int y = groundY; y <= waterfallTopY; y++) {
                pos.set(x, y, z);
                double topNoise = pseudoNoise(worldX / 15.0, worldZ / 15.0, 123456789L);
                int jaggedTop = waterfallTopY - (int)(topNoise * 25.0);
                if (y > jaggedTop) {
                    chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
                } else if (isWaterFace) {
                    chunk.setBlockState(pos, Blocks.WATER.defaultBlockState(), false);
                } else {
                    double wallNoise = pseudoNoise(worldX / 6.0, worldZ / 6.0 + y / 6.0, 987654321L);
                    // Wall block from a noise that shifts with height: above 0.8 mossy
                    // cobblestone, above 0.6 cobblestone, otherwise stone.
                    BlockState wallBlock = wallNoise > 0.8 ? Blocks.MOSSY_COBBLESTONE.defaultBlockState() : wallNoise > 0.6 ? Blocks.COBBLESTONE.defaultBlockState() : Blocks.STONE.defaultBlockState();
                    chunk.setBlockState(pos, wallBlock, false);
                }
            }
            for (int y = waterfallTopY + 1; y < chunk.getMaxBuildHeight(); y++) {
                pos.set(x, y, z);
                if (!chunk.getBlockState(pos).isAir()) chunk.setBlockState(pos, Blocks.AIR.defaultBlockState(), false);
            }
        }
    }



    /**
     * Strict < 1600, unlike isInsideMountainRegion's inclusive test; the two differ only at
     * exactly 1600 blocks.
     */
    private static boolean isInsideUnderworldRing(int x, int z) {
        double dx = x - UNDERWORLD_CENTER_X;
        double dz = z - UNDERWORLD_CENTER_Z;
        return Math.sqrt(dx * dx + dz * dz) < RING_RADIUS;
    }

    /**
     * The spawn table of the underworld's floor, its lowest layer (layer 1), as a new list.
     */
    public static List<MobSpawnSettings.SpawnerData> getUnderworldFloorSpawns() {
        List<MobSpawnSettings.SpawnerData> floor = new ArrayList<>();
        for (Object entry : MOUNTAIN_LAYER_SPAWNS[0]) {
            if (entry instanceof MobSpawnSettings.SpawnerData data) floor.add(data);
        }
        return floor;
    }

    /**
     * Spawn tables per band, index band − 1, typed Object so the loaders keep only SpawnerData
     * entries. Band 1 is dominated by the weight-3000 small mobs, totalling 12101, so its weight-1
     * entry comes up about once in 12101 picks; band 10 is empty.
     */
    private static final Object[][] MOUNTAIN_LAYER_SPAWNS = new Object[][] {
            // Layer 1
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.SPIRIT_EATER.get(),400,1,3),
                    new MobSpawnSettings.SpawnerData(EntityInit.ASMANN.get(),260,1,2),
                    new MobSpawnSettings.SpawnerData(EntityInit.GIANT_ZOMBIE.get(),100,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.GIANT_SKELETON.get(),100,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.FLAME_SPIRIT.get(),460,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.FROST_SPIRIT.get(),460,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.EARTH_SPIRIT.get(),300,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.PHOENIX.get(),10,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.PLANESWALKER_PHOENIX.get(),1,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.BONE_WYVERN.get(),10,1,1),
                    // Small Mobs
                    new MobSpawnSettings.SpawnerData(EntityInit.SPIRIT.get(),3000,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.ZOMBIE,3000,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.SKELETON,3000,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.VINDICATOR,1000,2,4)
            },
            // Layer 2
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.FROST_SPIRIT.get(),8,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.STRAY,4,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.POLAR_BEAR,4,1,2),
                    new MobSpawnSettings.SpawnerData(EntityType.SNOW_GOLEM,8,2,4)
            },
            // Layer 3
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.FROST_SPIRIT.get(),6,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.STRAY,6,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.SNOW_GOLEM,6,1,2),
                    new MobSpawnSettings.SpawnerData(EntityType.POLAR_BEAR,4,1,2)
            },
            // Layer 4
            {
                    new MobSpawnSettings.SpawnerData(EntityType.ENDERMITE,8,2,3),
                    new MobSpawnSettings.SpawnerData(EntityType.ENDERMAN,8,1,3),
                    new MobSpawnSettings.SpawnerData(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(),3,1,3),

            },
            // Layer 5
            {
                    new MobSpawnSettings.SpawnerData(EntityType.WARDEN,20,1,4)
            },
            // Layer 6
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.FLAME_SPIRIT.get(),4,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.BLAZE,6,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.HOGLIN,6,2,4),
                    new MobSpawnSettings.SpawnerData(EntityType.PIGLIN_BRUTE,6,2,4)
            },
            // Layer 7
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.FLAME_SPIRIT.get(),4,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.BLAZE,6,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.MAGMA_CUBE,6,2,4)
            },
            // Layer 8
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.LAVOS_SQUID.get(),3,1,3),
                    new MobSpawnSettings.SpawnerData(EntityInit.DEEP_SEA_MARLIN.get(),3,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.ELDER_GUARDIAN,5,1,1),
                    new MobSpawnSettings.SpawnerData(EntityType.GUARDIAN,12,1,3),
                    new MobSpawnSettings.SpawnerData(EntityType.DROWNED,7,1,3)
            },
            // Layer 9
            {
                    new MobSpawnSettings.SpawnerData(EntityInit.ASMANN.get(),3,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.SCOUTING_SPIRIT.get(),5,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.EARTH_SPIRIT.get(),3,1,1),
                    new MobSpawnSettings.SpawnerData(EntityInit.BLACK_DREAM_TAPIR.get(),5,1,2)
            },
            // Layer 10
            {

            }
    };

    /**
     * Indexed by zone id; each row gives the surface block, the four blocks below it, the fill,
     * and the bottom ten layers of the column.
     */
    private static final BlockState[][] ZONE_PALETTES = new BlockState[][] {
            { Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState()},
            { Blocks.CRIMSON_NYLIUM.defaultBlockState(), Blocks.NETHERRACK.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(), Blocks.BASALT.defaultBlockState()},
            { Blocks.END_STONE_BRICKS.defaultBlockState(), Blocks.END_STONE.defaultBlockState(), Blocks.PURPUR_BLOCK.defaultBlockState(), Blocks.OBSIDIAN.defaultBlockState()},
            { Blocks.SCULK.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState(), Blocks.COBBLED_DEEPSLATE.defaultBlockState(), Blocks.OBSIDIAN.defaultBlockState()},
            { Blocks.SNOW_BLOCK.defaultBlockState(), Blocks.PACKED_ICE.defaultBlockState(), Blocks.BLUE_ICE.defaultBlockState(), Blocks.STONE.defaultBlockState()},
            { Blocks.TERRACOTTA.defaultBlockState(), Blocks.ORANGE_TERRACOTTA.defaultBlockState(), Blocks.CALCITE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState()},
            { Blocks.PRISMARINE.defaultBlockState(), Blocks.PRISMARINE_BRICKS.defaultBlockState(), Blocks.DARK_PRISMARINE.defaultBlockState(), Blocks.DEEPSLATE.defaultBlockState()},
    };

    /**
     * Block placed one above a zone surface, by zone id; null places nothing.
     */
    private static final BlockState[] ZONE_SURFACE_DECO = new BlockState[] {
            null,
            Blocks.NETHERRACK.defaultBlockState(),
            null,
            Blocks.SCULK.defaultBlockState(),
            Blocks.SNOW.defaultBlockState(),
            null,
            Blocks.WATER.defaultBlockState(),
    };

    /**
     * True strictly within 2200 blocks of the centre; buildSurface tests the chunk middle to skip
     * plains there.
     */
    private static boolean isInUnderworldExclusion(int worldX, int worldZ) {
        double dx = worldX - UNDERWORLD_CENTER_X;
        double dz = worldZ - UNDERWORLD_CENTER_Z;
        return Math.sqrt(dx * dx + dz * dz) < UNDERWORLD_EXCLUSION;
    }

    /**
     * Fifteen mountain palettes of four blocks, each wrapped in a one-row array, so lookups read
     * [palette][0][block].
     */
    private static final BlockState[][][] ALL_PALETTES = new BlockState[][][] {
            {{ Blocks.GRASS_BLOCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(), Blocks.COARSE_DIRT.defaultBlockState(), Blocks.ROOTED_DIRT.defaultBlockState()}},
            {{ Blocks.STONE.defaultBlockState(), Blocks.COBBLESTONE.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState(), Blocks.GRAVEL.defaultBlockState()}},
            {{ Blocks.DIAMOND_ORE.defaultBlockState(), Blocks.DEEPSLATE_DIAMOND_ORE.defaultBlockState(), Blocks.DIAMOND_BLOCK.defaultBlockState(), Blocks.STONE.defaultBlockState()}},
            {{ Blocks.GOLD_ORE.defaultBlockState(), Blocks.DEEPSLATE_GOLD_ORE.defaultBlockState(), Blocks.GOLD_BLOCK.defaultBlockState(), Blocks.STONE.defaultBlockState()}},
            {{ Blocks.IRON_ORE.defaultBlockState(), Blocks.DEEPSLATE_IRON_ORE.defaultBlockState(), Blocks.IRON_BLOCK.defaultBlockState(), Blocks.STONE.defaultBlockState()}},
            {{ Blocks.EMERALD_ORE.defaultBlockState(), Blocks.EMERALD_BLOCK.defaultBlockState(), Blocks.MOSS_BLOCK.defaultBlockState(), Blocks.MOSSY_COBBLESTONE.defaultBlockState()}},
            {{ Blocks.TERRACOTTA.defaultBlockState(), Blocks.SANDSTONE.defaultBlockState(), Blocks.SMOOTH_SANDSTONE.defaultBlockState(), Blocks.CHISELED_SANDSTONE.defaultBlockState()}},
            {{ Blocks.OBSIDIAN.defaultBlockState(), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState(), Blocks.GILDED_BLACKSTONE.defaultBlockState()}},
            {{ Blocks.SNOW_BLOCK.defaultBlockState(), Blocks.PACKED_ICE.defaultBlockState(), Blocks.BLUE_ICE.defaultBlockState(), Blocks.ICE.defaultBlockState()}},
            {{ Blocks.NETHERRACK.defaultBlockState(), Blocks.NETHER_QUARTZ_ORE.defaultBlockState(), Blocks.MAGMA_BLOCK.defaultBlockState(), Blocks.GLOWSTONE.defaultBlockState()}},
            {{ Blocks.COPPER_ORE.defaultBlockState(), Blocks.RAW_COPPER_BLOCK.defaultBlockState(), Blocks.AMETHYST_BLOCK.defaultBlockState(), Blocks.BUDDING_AMETHYST.defaultBlockState()}},
            {{ Blocks.ANCIENT_DEBRIS.defaultBlockState(), Blocks.NETHERITE_BLOCK.defaultBlockState(), Blocks.CRYING_OBSIDIAN.defaultBlockState(), Blocks.BLACKSTONE.defaultBlockState()}},
            {{ Blocks.LAPIS_ORE.defaultBlockState(), Blocks.LAPIS_BLOCK.defaultBlockState(), Blocks.COAL_ORE.defaultBlockState(), Blocks.COAL_BLOCK.defaultBlockState()}},
            {{ Blocks.CALCITE.defaultBlockState(), Blocks.DRIPSTONE_BLOCK.defaultBlockState(), Blocks.TERRACOTTA.defaultBlockState(), Blocks.RED_SANDSTONE.defaultBlockState()}},
            {{ Blocks.SHROOMLIGHT.defaultBlockState(), Blocks.CRIMSON_NYLIUM.defaultBlockState(), Blocks.WARPED_NYLIUM.defaultBlockState(), Blocks.NETHER_WART_BLOCK.defaultBlockState()}},
    };

    /**
     * Mountain height: the region's peak is 500 to 600 from noise at the region centre, scaled by
     * the height setting, and each column rises by the peak's height over 64 times 0.5 + 0.5 ×
     * noise times a linear falloff reaching 0 at 800 blocks. E.g. at 75 %, a centre noise of 0.5
     * gives peak 428.5, and a column 400 blocks out with noise 0.6 reaches 64 + 364.5 × 0.8 × 0.5
     * ≈ 209.
     */
    private int getMountainColumnSurfaceY(int worldX, int worldZ, int regionIndex) {
        int[] r = MOUNTAIN_REGIONS[regionIndex];
        long seed = r[2];
        double rcx = r[0] * 16;
        double rcz = r[1] * 16;
        double rdx = (worldX - rcx) / 800.0;
        double rdz = (worldZ - rcz) / 800.0;
        double edgeFalloff = 1.0 - clamp(Math.sqrt(rdx * rdx + rdz * rdz), 0, 1);
        double noise = octaveNoise(worldX / 200.0, worldZ / 200.0, seed, 3);
        double boosted = 0.5 + noise * 0.5;
        double peakY = scaledPeak(500.0 + 100.0 * pseudoNoise(rcx / 500.0, rcz / 500.0, seed + 42L));
        return (int) clamp(BASE_Y + (peakY - BASE_Y) * boosted * edgeFalloff, BASE_Y, peakY);
    }

    /**
     * Outside the exclusion zone, true where a separate noise with seed 271828 falls below 0.30.
     */
    private boolean isElevatedZone(int worldX, int worldZ) {
        double dx = worldX - UNDERWORLD_CENTER_X;
        double dz = worldZ - UNDERWORLD_CENTER_Z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < UNDERWORLD_EXCLUSION) return false;
        double n = pseudoNoise(worldX / ZONE_SCALE, worldZ / ZONE_SCALE, 271828L);
        return n < ELEVATED_CHANCE;
    }

    /**
     * Returns the first region in table order whose 101 × 101 chunk square holds the chunk, or -1.
     */
    private int getMountainRegionIndex(int chunkX, int chunkZ) {
        for (int i = 0; i < MOUNTAIN_REGIONS.length; i++) {
            if (Math.abs(chunkX - MOUNTAIN_REGIONS[i][0]) <= MOUNTAIN_REGION_HALF &&
                    Math.abs(chunkZ - MOUNTAIN_REGIONS[i][1]) <= MOUNTAIN_REGION_HALF)
                return i;
        }
        return -1;
    }

    /**
     * Zone id 0 to 6 from noise sampled every 200 blocks, or -1 within 2200 blocks of the centre.
     */
    private int getZoneType(int worldX, int worldZ) {
        double dx = worldX - UNDERWORLD_CENTER_X;
        double dz = worldZ - UNDERWORLD_CENTER_Z;
        double dist = Math.sqrt(dx * dx + dz * dz);
        if (dist < UNDERWORLD_EXCLUSION) return -1;
        double n = pseudoNoise(worldX / ZONE_SCALE, worldZ / ZONE_SCALE, 314159L);
        return (int)(n * ZONE_COUNT) % ZONE_COUNT;
    }

    /**
     * Ocean floors lie 5 to 20 below the base: base − 20 + 15 × noise, clamped. Other zones
     * stretch their noise 2.4 times around 0.5, clamp it to [0, 1] and rise by up to 120 × the
     * height fraction. E.g. at 75 %, noise 0.6 gives 0.74 × 90 ≈ 67 above 64, so Y 130.
     */
    private int getZoneSurfaceY(int worldX, int worldZ, int zoneType, boolean elevated) {
        float hScale = getHeight() / 100.0f;
        double base = elevated ? BASE_Y + ELEVATED_BOOST * hScale : BASE_Y;
        if (zoneType == ZONE_OCEAN) {
            double noise = octaveNoise(worldX / 80.0, worldZ / 80.0, 99991L, 3);
            return (int) clamp(base - 20.0 + noise * 15.0, base - 30.0, base - 5.0);
        }
        double noise = octaveNoise(worldX / 120.0, worldZ / 120.0, 88881L + zoneType * 1000L, 5);
        double exaggerated = clamp((noise - 0.5) * 2.4 + 0.5, 0.0, 1.0);
        double maxHeight = 120.0 * hScale;
        return (int) clamp(base + exaggerated * maxHeight, base - 20.0, base + maxHeight);
    }

    /**
     * Averages two noises, scales the mean to a palette index 0 to 14 and shifts it by the region
     * index so regions differ; e.g. a mean of 0.4 gives 6, and region 2 turns it into 8.
     */
    private int getZonePaletteIndex(int worldX, int worldZ, int regionIndex) {
        long seed = MOUNTAIN_REGIONS[regionIndex][2] + 55555L;
        double n1 = pseudoNoise(worldX / 100.0, worldZ / 100.0, seed);
        double n2 = pseudoNoise(worldX / 100.0 + 0.5, worldZ / 100.0 + 0.5, seed + 99999L);
        int idx = (int)((n1 + n2) / 2.0 * ALL_PALETTES.length) % ALL_PALETTES.length;
        return Math.abs((idx + regionIndex) % ALL_PALETTES.length);
    }




    /**
     * Block within the palette from a 70/30 mix of a horizontal noise and a noise that varies with
     * Y; with four blocks a mix of 0.5 picks index 2.
     */
    private int getBlockIndexWithinPalette(int worldX, int worldZ, int y, int paletteIdx) {
        long seed = (long) paletteIdx * 12345L + 77777L;
        double xz = pseudoNoise(worldX / 8.0, worldZ / 8.0, seed);
        double yy = pseudoNoise(y / 8.0, (worldX + worldZ) / 8.0, seed + 33333L);
        int size = ALL_PALETTES[paletteIdx][0].length;
        return (int)((xz * 0.7 + yy * 0.3) * size) % size;
    }

    private BlockState getMountainBlock(int regionIndex, int worldX, int worldZ, int y) {
        int pi = getZonePaletteIndex(worldX, worldZ, regionIndex);
        int bi = getBlockIndexWithinPalette(worldX, worldZ, y, pi);
        return ALL_PALETTES[pi][0][bi];
    }

}
