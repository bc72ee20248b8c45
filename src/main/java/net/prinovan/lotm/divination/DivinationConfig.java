/*
 * Holds the divination tuning values as public static fields, plus small pure helpers that turn
 * them into results: the search radius, perception strength by distance, search duration, thread
 * fuzz, submit cost, and values looked up from skill tables. The fields are not final, so each
 * helper reads the current values on every call, and changing a field at runtime changes later
 * results. perceptionFalloff reads RIBBON_SHARE_RADIUS, which is declared further down. This works
 * because the field is read when the method runs, not when the class loads. getSwayMagnitude and
 * getRandomnessMagnitude both read their tables through sampleLevel.
 */
package net.prinovan.lotm.divination;

import net.minecraft.util.Mth;

/**
 * All tunable numbers for divination live here so they can be rebalanced in one place.
 */
public final class DivinationConfig {
    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * members.
     */
    private DivinationConfig() {
    }

    public static boolean DIVINATION_DEBUG = true;

    public static boolean ANTI_DIV_BUBBLE_DEBUG_SELF = true;
    public static String DEBUG_DIVINATION_SKILL_ID = "minecraft:sheep";
    public static int DEBUG_DIVINATION_SKILL_DIVINATION = 20;
    public static int DEBUG_ANTIDIVINATION_SKILL_BLOCK_DIVINATION = 20;
    public static String DEBUG_DIVINATION_ENTITY_NAME = "divination test";
    public static String DEBUG_ANTIDIVINATION_ENTITY_NAME = "antidivination test";

    // ---- Core rules ------------------------------------------------------
    // Hard ceiling on a single search's reach.
    public static int MAX_DIVINATION_DISTANCE = 50000;
    public static int MAX_DIVINATION_LEVEL = 40;

    /**
     * The divination level at which divination unlocks.
     */
    public static int DIVINATION_UNLOCK_LEVEL = 2;

    /**
     * Explicitly requested radii are raised to at least this (or the maximum,
     * whichever is smaller).
     */
    public static int MIN_SEARCH_RADIUS = 16;

    /**
     * Radius presets as fractions of the allowed maximum: quarter, half, max.
     */
    public static double[] RADIUS_PRESET_FRACTIONS = {0.25, 0.5, 1.0};

    /**
     * Resolve a caster-submitted radius: a request of 0 or less means the
     * maximum; any other request is clamped between
     * min({@link #MIN_SEARCH_RADIUS}, maxRadius) and maxRadius.
     */
    public static int chooseSearchRadius(int requestedRadius, int maxRadius) {
        // A request of zero or less returns maxRadius unchanged, even when maxRadius is below
        // MIN_SEARCH_RADIUS.
        if (requestedRadius <= 0) return maxRadius;
        // Taking the smaller of MIN_SEARCH_RADIUS and maxRadius keeps the lower bound from passing
        // the upper one. For example, (5, 100) gives 16, (5, 10) gives 10, and (500, 100) gives
        // 100.
        return Mth.clamp(requestedRadius,
                Math.min(MIN_SEARCH_RADIUS, maxRadius), maxRadius);
    }

    public static double RANGE_EXPONENT = 1.25;
    /** Scale for block-entity searches. */
    public static double BLOCK_ENTITY_RANGE_COEFFICIENT = 10.0;
    /** Scale for large-target searches. */
    public static double LARGE_TARGET_RANGE_COEFFICIENT = 100.0;

    public static int DIVINATION_DISTANCE_MODIFIER = 30;

    // ---- Spirit vision upkeep ------------------------------------------
    public static double SPIRIT_VISION_BASE_DRAIN_PER_SECOND = 1.0;
    public static double SPIRIT_VISION_DRAIN_RAMP_DIVISOR = 3.0;
    public static double SPIRIT_VISION_ELAPSED_DECAY_PER_SECOND = 2.0;
    public static double SPIRIT_VISION_MAX_ELAPSED_SECONDS = 50.0;

    // ---- Spirit vision corruption ----------------------------------------
    public static int SPIRIT_VISION_SEQUENCE_EXEMPT_THRESHOLD = 6;

    public static int SPIRIT_VISION_DIVINATION_EXEMPT_LEVEL = 7;
    public static boolean SPIRIT_VISION_CORRUPTION_ENABLED = true;
    public static boolean SPIRIT_VISION_CORRUPTION_AUTO_DISABLE = true;
    public static double SPIRIT_VISION_CORRUPTION_LOOK_RANGE = 48.0;
    public static int LOOK_AT_CHECK_INTERVAL_TICKS = 4;
    public static double PERCEPTION_CORRUPTION_RATE = 0.25;
    public static int PERCEPTION_CORRUPTION_MIN_GAP = 2;
    public static int PERCEPTION_CORRUPTION_MAX_SOURCE_SEQUENCE = 4;
    public static double PERCEPTION_GRACE_SECONDS = 1.0;

    public static double PERCEPTION_EXPOSURE_DRAIN_RATE = 0.5;

    /** Within this distance perception is at full strength. */
    public static double PERCEPTION_FULL_STRENGTH_DISTANCE = 16.0;

    /**
     * Lowest perception falloff factor, reached at {@link #RIBBON_SHARE_RADIUS}.
     */
    public static double PERCEPTION_FALLOFF_MIN = 0.25;

    /** Half-angle of the sight cone, in degrees. */
    public static double PERCEPTION_FOV_HALF_ANGLE_DEGREES = 45.0;

    public static int SPIRIT_VISION_CORRUPTION_CUTOFF_RECHARGE_TICKS = 7200;

    /**
     * Perception strength by distance: full up to
     * {@link #PERCEPTION_FULL_STRENGTH_DISTANCE}, then falling linearly to
     * {@link #PERCEPTION_FALLOFF_MIN} at {@link #RIBBON_SHARE_RADIUS}.
     */
    public static double perceptionFalloff(double distance) {
        // Any distance up to 16 blocks returns full strength, so perception only weakens past that
        // point.
        if (distance <= PERCEPTION_FULL_STRENGTH_DISTANCE) {
            return 1.0;
        }
        // With the current values the span is 96 - 16 = 80. The floor of 1.0 keeps the divisor
        // positive if RIBBON_SHARE_RADIUS is set at or below the full-strength distance.
        double span = Math.max(1.0, RIBBON_SHARE_RADIUS - PERCEPTION_FULL_STRENGTH_DISTANCE);
        double t = Mth.clamp((distance - PERCEPTION_FULL_STRENGTH_DISTANCE) / span, 0.0, 1.0);
        // At distance 56, t = 40 / 80 = 0.5, which gives 1 - 0.75 * 0.5 = 0.625. Past 96 blocks, t
        // clamps to 1 and the result stays at 0.25.
        return 1.0 - (1.0 - PERCEPTION_FALLOFF_MIN) * t;
    }

    public static double SPIRIT_VISION_CORRUPTION_WARNING_THRESHOLD = 25.0;
    public static int SPIRIT_VISION_CORRUPTION_DISABLE_THRESHOLD = 50;
    public static int SPIRIT_VISION_CORRUPTION_LOCKOUT_TICKS = 600;

    // ---- Divination guidance ---------------------------------------------
    /**
     * Guidance sway amplitude, sampled by normalized skill from weakest to
     * strongest.
     */
    public static double[] DIVINATION_SWAY_LEVELS = {
            3.2, 2.4, 1.8, 1.4, 1.08, 0.82, 0.58, 0.36, 0.2, 0.075
    };

    /**
     * Guidance randomness, sampled by normalized skill from weakest to
     * strongest.
     */
    public static double[] DIVINATION_RANDOMNESS_LEVELS = {
            0.55, 0.46, 0.38, 0.31, 0.24, 0.18, 0.12, 0.08, 0.048, 0.02
    };

    public static double GUIDANCE_ORIGIN_UP_OFFSET = 0.6;
    public static double GUIDANCE_ORIGIN_FORWARD_OFFSET = 1.5;

    public static double CHANNEL_FOCUS_MAX_SPEED_BLOCKS_PER_TICK = 0.25;

    public static int BARE_HANDS_WALK_LEVEL = 12;

    public static int FREE_MOVEMENT_LEVEL = 20;

    /** At or above this divination level, casting without a focus carries no penalty. */
    public static int BARE_HANDS_NO_PENALTY_LEVEL = 35;

    public static double GUIDANCE_WOBBLE_MAX_LENGTH = 32.0;

    public static int GUIDANCE_MAX_DURATION_TICKS = 6000;

    public static double ANTI_DIV_BUBBLE_MIN_RADIUS = 2.0;

    public static double ANTI_DIV_BUBBLE_DETECTION_MULTIPLIER = 3.0;
    public static double ANTI_DIV_BUBBLE_DETECTION_EXPONENT = 1.3;
    public static double ANTI_DIV_BUBBLE_DETECTION_BASE_ADD = 10.0;
    public static double ANTI_DIV_BUBBLE_MIN_DETECTION_RANGE = 4.0;

    public static double ANTI_DIV_BUBBLE_RADIUS_EXPONENT = 1.25;
    public static double ANTI_DIV_BUBBLE_RADIUS_BASE_ADD = 3.0;

    public static double DIVINATION_DEFENSE_RATIO_FAIL_FULL = 0.6;
    public static double DIVINATION_DEFENSE_RATIO_FAIL_PARTIAL = 0.8;
    public static double DIVINATION_DEFENSE_RATIO_SUCCESS = 1.0;
    public static double DIVINATION_DEFENSE_RATIO_REVEAL = 1.3;
    public static double DIVINATION_COORD_ANNOUNCE_RATIO = 1.3;

    public static double DIVINATION_DAMAGE_MULTIPLIER = 0.25;

    public static double DIVINATION_DIRECT_DAMAGE_POTENTIAL = 24.0;
    public static double DIVINATION_DIRECT_CORRUPTION_POTENTIAL = 30.0;
    public static double DIVINATION_DIRECT_MENTAL_DAMAGE = 10.0;

    /**
     * These three values are computed once, when the class initializes: 18, 22.5 and 7.5. Changing
     * the direct potentials later does not update them.
     */
    public static double DIVINATION_BUBBLE_DAMAGE_POTENTIAL =
            DIVINATION_DIRECT_DAMAGE_POTENTIAL * 0.75;
    public static double DIVINATION_BUBBLE_CORRUPTION_POTENTIAL =
            DIVINATION_DIRECT_CORRUPTION_POTENTIAL * 0.75;
    public static double DIVINATION_BUBBLE_MENTAL_DAMAGE =
            DIVINATION_DIRECT_MENTAL_DAMAGE * 0.75;

    public static int DIVINATION_RETALIATION_BLINDNESS_TICKS = 80;
    public static int DIVINATION_RETALIATION_CONFUSION_MIN_TICKS = 60;
    public static int DIVINATION_RETALIATION_CONFUSION_MAX_TICKS = 220;
    public static int DIVINATION_RETALIATION_SLOW_MIN_TICKS = 50;
    public static int DIVINATION_RETALIATION_SLOW_MAX_TICKS = 180;
    public static int DIVINATION_RETALIATION_WEAKNESS_MIN_TICKS = 40;
    public static int DIVINATION_RETALIATION_WEAKNESS_MAX_TICKS = 160;
    public static int DIVINATION_RETALIATION_DOT_DURATION_TICKS = 120;
    public static double DIVINATION_RETALIATION_DOT_BASE_DAMAGE_PER_TICK = 0.35;
    public static double DIVINATION_RETALIATION_DOT_DAMAGE_PER_SEQUENCE = 0.25;
    public static double DIVINATION_RETALIATION_DOT_MAX_DAMAGE_PER_TICK = 4.0;
    public static int DIVINATION_RETALIATION_DOT_CONFUSION_REFRESH_TICKS = 40;

    public static double ANTI_DIV_BUBBLE_MIN_POSITION_DELTA = 1.0;
    public static int ANTI_DIV_BUBBLE_MIN_UPDATE_TICKS = 10;
    /**
     * Client-side lifetime of anti-divination bubble markers (~10 s at 20 TPS).
     */
    public static int ANTI_DIV_BUBBLE_CLIENT_TTL_TICKS = 200;
    public static int CHANNEL_REEVALUATE_INTERVAL_TICKS = 600;

    public static double SEARCH_UPKEEP_PER_BLOCK_PER_SECOND = 0.012;
    /**
     * SEARCH_UPKEEP_MIN_FOCUS and SEARCH_UPKEEP_MIN_BARE_HANDS are returned by
     * DivinationFocus.minSearchUpkeepPerSecond, which picks one by focus type.
     */
    public static int SEARCH_UPKEEP_MIN_FOCUS = 20;

    public static int SEARCH_UPKEEP_MIN_BARE_HANDS = 45;

    public static int SEARCH_UPKEEP_MAX = 20000;

    public static double GUIDANCE_UPKEEP_PER_BLOCK_PER_SECOND = 0.0003;
    public static int GUIDANCE_UPKEEP_MIN = 3;

    public static int CHANNELING_RIBBON_REFRESH_TICKS = 40;

    /**
     * Search duration shrinks from {@link #SEARCH_TIME_MAX_TICKS} to
     * {@link #SEARCH_TIME_MIN_TICKS} as divination rises from
     * {@link #DIVINATION_UNLOCK_LEVEL} to {@link #SEARCH_TIME_FASTEST_LEVEL}.
     */
    public static int SEARCH_TIME_MAX_TICKS = 200;
    public static int SEARCH_TIME_MIN_TICKS = 100;
    /**
     * SEARCH_TIME_FASTEST_LEVEL must stay above DIVINATION_UNLOCK_LEVEL, because their difference
     * is the divisor in searchDurationTicks.
     */
    public static int SEARCH_TIME_FASTEST_LEVEL = 35;
    public static double SEARCH_SPIRAL_MAX_HEIGHT = 10.0;

    public static int searchDurationTicks(float divination) {
        // Progress runs from the unlock level (t = 0) to the fastest level (t = 1) and is clamped
        // at both ends. Divination below 2 gives 200 ticks, and divination of 35 or more gives
        // 100.
        double t = Mth.clamp(
                (divination - DIVINATION_UNLOCK_LEVEL)
                        / (double) (SEARCH_TIME_FASTEST_LEVEL - DIVINATION_UNLOCK_LEVEL),
                0.0, 1.0);
        // The duration is interpolated from the slowest to the fastest time and rounded.
        // Divination 18.5 gives t = 0.5, so the result is 150 ticks.
        return (int) Math.round(Mth.lerp(t, SEARCH_TIME_MAX_TICKS, SEARCH_TIME_MIN_TICKS));
    }

    public static double BLOCK_PRISM_MIN_LAYERS_PER_SECOND = 1.0;
    public static double BLOCK_PRISM_MAX_LAYERS_PER_SECOND = 15.0;

    public static int INTERFERENCE_RADIUS_BLOCKS = 20;

    public static int PATH_RIBBON_TTL = 120;
    public static int RESULT_TTL = 60;
    /**
     * RIBBON_SHARE_RADIUS also sets where perceptionFalloff reaches its minimum, so changing it
     * moves that falloff curve too.
     */
    public static double RIBBON_SHARE_RADIUS = 96.0;
    public static int RIBBON_IDENTIFY_MIN_GAP = 2;
    public static double RIBBON_CUT_REACH_BLOCKS = 5.0;
    public static double RIBBON_CUT_REACH_SLACK = 3.0;
    public static double RIBBON_CUT_UPKEEP_MULTIPLIER = 1.5;
    public static int RIBBON_CUT_HOLD_SECONDS = 5;
    public static int RIBBON_CUT_SANITY_COST = 2;
    public static float RIBBON_CUT_BACKLASH_DAMAGE = 3.0F;
    public static int RIBBON_CUT_CONFUSION_TICKS = 60;
    public static int VISION_SWIM_MAX_LEVEL = 10;
    public static double VISION_SWIM_CHANCE = 0.3;
    public static int VISION_SWIM_NAUSEA_TICKS = 100;

    /**
     * At or above this divination level the thread has no fuzz; below it the
     * fuzz grows linearly up to {@link #THREAD_FUZZ_MAX_BLOCKS}.
     */
    public static int COORD_FULL_PRECISION_LEVEL = 20;
    /**
     * THREAD_FUZZ_MAX_BLOCKS is the fuzz returned at divination zero or below.
     */
    public static double THREAD_FUZZ_MAX_BLOCKS = 64.0;
    public static double HIGHLIGHT_PROXIMITY_BLOCKS = 16.0;

    public static int DECOY_PURGE_LEVEL = 7;
    public static int DECOY_MAX_FOCUS = 4;
    public static int DECOY_MAX_BARE_HANDS = 8;
    public static double DECOY_DISTANCE_TOLERANCE = 0.25;

    public static double PASSIVE_IDEAL_DRAIN_SCALE = 0.2;
    public static int PASSIVE_EVALUATE_INTERVAL_TICKS = 10;

    public static double threadFuzzBlocks(double divination) {
        // At or above the full-precision level the thread is exact, which also skips the linear
        // formula below.
        if (divination >= COORD_FULL_PRECISION_LEVEL) {
            return 0.0;
        }
        // Negative divination counts as zero, so the fuzz never goes above the maximum. Divination
        // 10 gives 64 * 10 / 20 = 32 blocks.
        return THREAD_FUZZ_MAX_BLOCKS * (COORD_FULL_PRECISION_LEVEL - Math.max(0.0, divination))
                / COORD_FULL_PRECISION_LEVEL;
    }

    /** Submit cost scaling. */
    public static double SUBMIT_COST_DISTANCE_FACTOR = 0.45;
    public static double SUBMIT_COST_DISTANCE_EXPONENT = 0.6;
    /**
     * SUBMIT_COST_MIN and SUBMIT_COST_MAX bound only the base cost. The focus multiplier is
     * applied afterwards, so a bare-hands cast can reach 1200 * 2.25 = 2700.
     */
    public static int SUBMIT_COST_MIN = 20;
    public static int SUBMIT_COST_MAX = 1200;
    /**
     * These multipliers are returned by DivinationFocus.costMultiplier, which chooses one by focus
     * type.
     */
    public static double SUBMIT_MULTIPLIER_FOCUS = 1.0;
    public static double SUBMIT_MULTIPLIER_BARE_HANDS = 2.25;

    public static int computeSubmitCost(int radius, double focusMultiplier) {
        // A radius below 1 is raised to 1 before the power, so zero or negative radii give a
        // finite cost that then clamps to SUBMIT_COST_MIN.
        double distanceFactor =
                Math.pow(Math.max(1.0D, radius), SUBMIT_COST_DISTANCE_EXPONENT) * SUBMIT_COST_DISTANCE_FACTOR;
        // Radius 100 gives 100^0.6 * 0.45 ≈ 7.13, which rounds up to 8 and is raised to the
        // minimum of 20. Radius 10000 gives about 113.03, which rounds up to 114.
        int baseCost = Mth.clamp((int) Math.ceil(distanceFactor), SUBMIT_COST_MIN, SUBMIT_COST_MAX);
        // The multiplier is applied after clamping and then rounded up again. A base of 114 with
        // bare hands becomes ceil(256.5) = 257, and a base of 20 becomes 45.
        return (int) Math.ceil(baseCost * focusMultiplier);
    }

    public static double sampleLevel(double[] values, double normalizedSkill) {
        // A null or empty table yields 0, and a one-entry table yields that entry for any skill.
        if (values == null || values.length == 0) {
            return 0.0D;
        }

        if (values.length == 1) {
            return values[0];
        }

        // Clamping the skill to [0, 1] keeps the computed indices inside the table, so
        // out-of-range skills return the first or last entry.
        double clamped = Mth.clamp(normalizedSkill, 0.0D, 1.0D);
        // With ten entries and skill 0.5, scaled is 4.5, so lower is 4, upper is 5 and t is 0.5.
        // For the sway table that interpolates to (1.08 + 0.82) / 2 = 0.95.
        double scaled = clamped * (values.length - 1);
        int lower = Mth.floor(scaled);
        // At skill 1.0, scaled equals the last index. upper is capped to that same index and t is
        // 0, so the last entry is returned exactly.
        int upper = Math.min(values.length - 1, lower + 1);
        double t = scaled - lower;
        return Mth.lerp(t, values[lower], values[upper]);
    }

    /**
     * The sway table decreases, so higher normalized skill gives a smaller amplitude. Skill 0
     * gives 3.2 and skill 1 gives 0.075.
     */
    public static double getSwayMagnitude(double normalizedSkill) {
        return sampleLevel(DIVINATION_SWAY_LEVELS, normalizedSkill);
    }

    /**
     * The randomness table is read the same way. Skill 0 gives 0.55 and skill 1 gives 0.02.
     */
    public static double getRandomnessMagnitude(double normalizedSkill) {
        return sampleLevel(DIVINATION_RANDOMNESS_LEVELS, normalizedSkill);
    }
}
