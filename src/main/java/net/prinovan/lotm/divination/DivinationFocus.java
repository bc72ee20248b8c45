package net.prinovan.lotm.divination;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * Whether a diver casts with a focus item or with bare hands.
 */
public enum DivinationFocus {
    /** True focus: lower cost and full path visibility. */
    FOCUS(true, 1.0f),
    /** No focus: higher cost and reduced path visibility. */
    BARE_HANDS(false, 0.4f);

    /** True when the caster wields a real divination focus item. */
    public final boolean hasTrueFocus;

    /** Fraction of the full path visibility. */
    public final float visibilityMultiplier;

    DivinationFocus(boolean hasTrueFocus, float visibilityMultiplier) {
        this.hasTrueFocus = hasTrueFocus;
        this.visibilityMultiplier = visibilityMultiplier;
    }

    /** Multiplier applied to the submit cost. */
    public double costMultiplier() {
        // Every constant other than FOCUS gets the bare-hands value.
        return this == FOCUS
                ? DivinationConfig.SUBMIT_MULTIPLIER_FOCUS
                : DivinationConfig.SUBMIT_MULTIPLIER_BARE_HANDS;
    }

    public int minSearchUpkeepPerSecond() {
        // Focus casting has a floor of 20 per second and bare hands a floor of 45.
        return this == FOCUS
                ? DivinationConfig.SEARCH_UPKEEP_MIN_FOCUS
                : DivinationConfig.SEARCH_UPKEEP_MIN_BARE_HANDS;
    }

    /**
     * Casters holding a divination focus, or at or above
     * {@link DivinationConfig#BARE_HANDS_NO_PENALTY_LEVEL}, count as {@link #FOCUS};
     * everyone else casts with {@link #BARE_HANDS}.
     */
    public static DivinationFocus resolve(LivingEntity caster) {
        // A caster at or above the no-penalty level resolves to FOCUS even without holding an
        // item. hasTrueFocus is then true and visibility is full. When a focus is held, the
        // divination level is not read at all.
        return (BeyonderUtil.hasDivinationFocus(caster)
                || BeyonderUtil.getDivination(caster)
                >= DivinationConfig.BARE_HANDS_NO_PENALTY_LEVEL)
                ? FOCUS : BARE_HANDS;
    }
}
