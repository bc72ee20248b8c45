/*
 * Defines fixed pairs of curse effects that form a named reaction when both are present, each with
 * a stable id, a display name and a description. Ids are indexed in BY_ID, so reactions can be
 * looked up and round-tripped through comma-separated strings with parse and join. reactionsFor
 * finds every reaction completed by a set of curses. The two involving methods list what one
 * effect could form, either in general or given what is already woven, and use partnerOf to find
 * the other parent.
 */
package net.prinovan.lotm.util.Curses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * A combined effect that forms when both of its two parent curses are present together.
 */
public enum CurseReaction {
    /**
     * The order of the two parents does not matter, since every check here tests for both.
     */
    ROT_OF_THE_CONDEMNED("rot_of_the_condemned", "Rot of the Condemned",
            CurseEffect.POISON, CurseEffect.DOOM,
            "The poison stops being patient. Each tick lands as a blow instead of a scratch."),

    THERMAL_SHOCK("thermal_shock", "Thermal Shock",
            CurseEffect.BURNING, CurseEffect.FREEZING,
            "Neither burns nor freezes. Every few seconds the difference between them lands at once."),

    RUBBER_BAND("rubber_band", "Rubber Band",
            CurseEffect.ANCHORING, CurseEffect.TELEPORTATION,
            "Space keeps trying to move them and the anchor keeps dragging them back to where they were."),

    DEVOURING_RUST("devouring_rust", "Devouring Rust",
            CurseEffect.RUST, CurseEffect.LEECHING,
            "What the rust takes off their gear, you get."),

    TOTAL_ECLIPSE("total_eclipse", "Total Eclipse",
            CurseEffect.BLINDNESS, CurseEffect.DARKNESS,
            "The blindness stops coming in waves and simply stays."),

    PAPER_SKIN("paper_skin", "Paper Skin",
            CurseEffect.WEAKNESS, CurseEffect.FRAGILITY,
            "They hit like nothing and break like paper."),

    LEADFOOT("leadfoot", "Leadfoot",
            CurseEffect.SLOWNESS, CurseEffect.FATIGUE,
            "They cannot run and they cannot jump."),

    GRAVE_MOLD("grave_mold", "Grave Mold",
            CurseEffect.WITHERING, CurseEffect.DECAY,
            "Nothing closes. No healing of any kind reaches them."),

    FAMINE("famine", "Famine",
            CurseEffect.HUNGER, CurseEffect.LEECHING,
            "They starve twice as fast, and it is you who is fed."),

    UNMOORED("unmoored", "Unmoored",
            CurseEffect.CONFUSION, CurseEffect.INSTABILITY,
            "The world lurches twice as often, and their head is turned for them."),

    VERDICT("verdict", "Verdict",
            CurseEffect.SILENCE, CurseEffect.DOOM,
            "The silence stops breathing between pulses. Nothing they know is theirs any more."),

    POWDERKEG("powderkeg", "Powderkeg",
            CurseEffect.MISFORTUNE, CurseEffect.EXPLOSIONS,
            "It goes off far more readily, and reaching for an ability is enough to set it off."),

    RUIN("ruin", "Ruin",
            CurseEffect.CORROSION, CurseEffect.SHATTERING,
            "Their armour is twice as absent as it looks."),

    DELIRIUM("delirium", "Delirium",
            CurseEffect.VENOM, CurseEffect.CHAOS,
            "The venom carries something with it. Every tick rolls awe or frenzy."),

    ENTOMBED("entombed", "Entombed",
            CurseEffect.FREEZING, CurseEffect.ANCHORING,
            "The cold sets around their feet. They are held fast for a second and a half out of every four."),

    TERMINAL_WEAR("terminal_wear", "Terminal Wear",
            CurseEffect.ANTI_MENDING, CurseEffect.BRITTLENESS,
            "Twice the wear again, and nothing they own can be repaired for five minutes after it lifts.");

    /**
     * id is the key used by byId, parse and join, so renaming one stops strings written with the
     * old id from parsing.
     */
    private final String id;
    private final String displayName;
    private final CurseEffect first;
    private final CurseEffect second;
    private final String description;

    CurseReaction(String id, String displayName, CurseEffect first, CurseEffect second, String description) {
        this.id = id;
        this.displayName = displayName;
        this.first = first;
        this.second = second;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public CurseEffect first() {
        return first;
    }

    public CurseEffect second() {
        return second;
    }

    public String description() {
        return description;
    }

    /**
     * Bold light purple, the style shown for reaction lines in the cursed-item tooltip.
     */
    public Component label() {
        return Component.literal(displayName)
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.BOLD);
    }

    @Nullable
    public static CurseReaction byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Enum constants are created before this field, and the static block below runs after it, so
     * every constant is registered once class initialisation finishes.
     */
    private static final Map<String, CurseReaction> BY_ID = new HashMap<>();

    static {
        for (CurseReaction reaction : values()) {
            BY_ID.put(reaction.id, reaction);
        }
    }

    /**
     * Every reaction whose two parents are both present in a set of curses.
     */
    public static EnumSet<CurseReaction> reactionsFor(Set<CurseEffect> curses) {
        // Declaration order is kept in the result. For {FREEZING, ANCHORING, TELEPORTATION} it
        // returns RUBBER_BAND and ENTOMBED, since one effect can sit in several reactions. An
        // empty set gives no reactions.
        EnumSet<CurseReaction> reactions = EnumSet.noneOf(CurseReaction.class);
        for (CurseReaction reaction : values()) {
            if (curses.contains(reaction.first) && curses.contains(reaction.second)) {
                reactions.add(reaction);
            }
        }
        return reactions;
    }

    public static EnumSet<CurseReaction> parse(String csv) {
        EnumSet<CurseReaction> out = EnumSet.noneOf(CurseReaction.class);
        // Null or empty input gives an empty set rather than an error.
        if (csv == null || csv.isEmpty()) return out;
        for (String token : csv.split(",")) {
            // Tokens are trimmed, so "leadfoot, famine" yields both. Unknown ids and blank tokens
            // are dropped, and repeats collapse into the set.
            CurseReaction reaction = BY_ID.get(token.trim());
            if (reaction != null) out.add(reaction);
        }
        return out;
    }

    public static String join(Collection<CurseReaction> reactions) {
        StringBuilder sb = new StringBuilder();
        for (CurseReaction reaction : reactions) {
            // Ids are separated by commas only, with no spaces. Order follows the collection's
            // iteration, which for an EnumSet is declaration order. An empty collection gives "",
            // and parse of the result returns the same reactions.
            if (sb.length() > 0) sb.append(',');
            sb.append(reaction.id);
        }
        return sb.toString();
    }

    /**
     * Every reaction a single curse could take part in.
     */
    public static List<CurseReaction> involving(CurseEffect effect) {
        List<CurseReaction> out = new ArrayList<>();
        for (CurseReaction reaction : values()) {
            // For DOOM this returns ROT_OF_THE_CONDEMNED then VERDICT. An effect with no reaction
            // gives an empty list.
            if (reaction.first == effect || reaction.second == effect) {
                out.add(reaction);
            }
        }
        return out;
    }

    /**
     * The reactions a curse would form on something that is already cursed with the rest.
     * @param effect The effect the crafter is considering adding.
     * @param alreadyWoven Everything already woven into the item.
     * @return Every reaction the addition completes.
     */
    public static List<CurseReaction> involving(CurseEffect effect, Collection<CurseEffect> alreadyWoven) {
        List<CurseReaction> out = new ArrayList<>();
        for (CurseReaction reaction : involving(effect)) {
            // Here the effect is always one of the two parents, because the list comes from
            // involving(effect).
            CurseEffect partner = reaction.partnerOf(effect);
            // Adding LEECHING to an item that already has RUST yields DEVOURING_RUST but not
            // FAMINE, which also needs HUNGER.
            if (alreadyWoven.contains(partner)) {
                out.add(reaction);
            }
        }
        return out;
    }

    /**
     * @param effect One parent of the reaction.
     * @return The other parent.
     */
    public CurseEffect partnerOf(CurseEffect effect) {
        // The caller must pass one of the two parents. Any other effect returns first.
        return effect == first ? second : first;
    }
}
