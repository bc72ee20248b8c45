package net.prinovan.lotm.util.Curses;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/**
 * Colour groups for curse effects. Each hue owns a set of effects and a value passed to the item model.
 */
public enum CurseHue {
    /** Directly afflicting effects. Also the fallback for items with nothing woven in. */
    PURPLE(0, EnumSet.of(CurseEffect.DARKNESS,
            CurseEffect.BLINDNESS, CurseEffect.CONFUSION, CurseEffect.INSTABILITY, CurseEffect.CHAOS,
            CurseEffect.SILENCE, CurseEffect.DOOM, CurseEffect.MISFORTUNE, CurseEffect.ECHOES)),
    /** Decay and damage over time. */
    RED(1, EnumSet.of(CurseEffect.DECAY,
            CurseEffect.POISON, CurseEffect.BURNING, CurseEffect.WITHERING, CurseEffect.VENOM,
            CurseEffect.FRAGILITY, CurseEffect.CORROSION, CurseEffect.LEECHING)),
    /** Gear and equipment fail on the wearer. */
    GREEN(2, EnumSet.of(CurseEffect.RUST, CurseEffect.SPLINTERING, CurseEffect.BRITTLENESS,
            CurseEffect.SHATTERING, CurseEffect.UNMAKING, CurseEffect.ANTI_MENDING,
            CurseEffect.THE_HUNTED, CurseEffect.EXPLOSIONS)),
    /** Restriction and stillness - bindings, tethers, anchors. */
    BLUE(3, EnumSet.of(CurseEffect.WEAKNESS,
            CurseEffect.SLOWNESS, CurseEffect.MINING_FATIGUE, CurseEffect.HUNGER, CurseEffect.FREEZING,
            CurseEffect.FATIGUE, CurseEffect.ANCHORING, CurseEffect.TELEPORTATION,
            CurseEffect.SPIRITUAL_TETHER, CurseEffect.SEVERANCE));

    private final int modelValue;
    private final EnumSet<CurseEffect> effects;

    CurseHue(int modelValue, EnumSet<CurseEffect> effects) {
        this.modelValue = modelValue;
        this.effects = effects;
    }

    /** Value handed to the item model for this hue. */
    public float modelValue() {
        return modelValue;
    }

    /**
     * The hue a weave settles on: the one holding most of its effect potency. Ties break through the
     * hash of the woven curse ids, so one weave is always the same colour.
     */
    public static CurseHue dominantOn(ItemStack stack) {
        EnumSet<CurseEffect> curses = WovenCurseTag.curses(stack);
        // An item with no curses falls back to PURPLE.
        if (curses.isEmpty()) return PURPLE;

        List<CurseHue> winners = new ArrayList<>();
        // Starting at 0 together with the score > 0 test means a hue that holds none of the curses
        // never ties into the winners.
        int best = 0;
        for (CurseHue hue : values()) {
            int score = 0;
            for (CurseEffect effect : curses) {
                if (hue.effects.contains(effect)) score += effect.potency();
            }
            if (score > best) {
                best = score;
                winners.clear();
                winners.add(hue);
            } else if (score == best && score > 0) {
                winners.add(hue);
            }
        }

        // Reached when every score is 0, so no hue held any of the item's curses.
        if (winners.isEmpty()) return PURPLE;
        // floorMod keeps the index in range even for a negative hash. For example, a hash of -7
        // with 2 winners picks index 1.
        int pick = Math.floorMod(WovenCurseTag.curseIds(stack).hashCode(), winners.size());
        return winners.get(pick);
    }
}
