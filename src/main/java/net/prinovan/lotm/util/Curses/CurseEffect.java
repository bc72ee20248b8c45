/*
 * Defines every curse effect as an enum constant carrying a string id, display name, category,
 * potency, minimum sequence and flavour text. Ids are indexed once into a static map, which backs
 * both single lookups and the parsing of comma-separated id lists; join writes such lists back, so
 * parse(join(set)) returns the same set. availableAt filters the effects by sequence number, and
 * label and potencyText turn an effect into styled chat components.
 */
package net.prinovan.lotm.util.Curses;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Every curse effect, with its category, potency and the lowest sequence number
 * required to use it.
 */
public enum CurseEffect {

    //                  id                     display name                      group            potency  minSequence  description
    WEAKNESS            ("weakness",           "Curse of Weakness",              CurseCategory.BODY,    1, 3, "Every blow they throw lands soft."),
    /**
     * The id column is what parse and join exchange, so renaming an id stops earlier joined
     * strings from resolving to that effect.
     */
    SLOWNESS            ("slowness",           "Curse of Slowness",              CurseCategory.BODY,    1, 3, "The ground drags at them."),
    MINING_FATIGUE      ("mining_fatigue",     "Curse of Mining Fatigue",        CurseCategory.BODY,    1, 3, "Their hands forget how to work stone."),
    HUNGER              ("hunger",             "Curse of Hunger",                CurseCategory.BODY,    1, 3, "Nothing they eat stays eaten."),
    DECAY               ("decay",              "Curse of Decay",                 CurseCategory.BODY,    2, 3, "They come apart a little at a time, and nothing pushes them for it."),
    POISON              ("poison",             "Curse of Poison",                CurseCategory.BODY,    2, 3, "Something sour settles in the blood."),
    BURNING             ("burning",            "Curse of Burning",               CurseCategory.BODY,    2, 3, "They catch, and the fire does not have the grace to go out."),
    FREEZING            ("freezing",           "Curse of Freezing",              CurseCategory.BODY,    2, 3, "The cold finds them wherever they stand."),
    FATIGUE             ("fatigue",            "Curse of Fatigue",               CurseCategory.BODY,    2, 3, "They cannot run, and standing still costs them."),
    WITHERING           ("withering",          "Curse of Withering",             CurseCategory.BODY,    3, 3, "Something is drinking them dry."),
    VENOM               ("venom",              "Curse of Venom",                 CurseCategory.BODY,    3, 2, "A poison that does not have the decency to stop at the last breath."),
    FRAGILITY           ("fragility",          "Curse of Fragility",             CurseCategory.BODY,    3, 3, "Everything that touches them cuts deeper than it should."),
    CORROSION           ("corrosion",          "Curse of Corrosion",             CurseCategory.BODY,    3, 3, "Their guard thins out from the inside."),
    LEECHING            ("leeching",           "Curse of Leeching",              CurseCategory.BODY,    4, 3, "What leaves them arrives in you."),
    DARKNESS            ("darkness",           "Curse of Darkness",              CurseCategory.MIND,    1, 3, "The light around them gutters."),
    BLINDNESS           ("blindness",          "Curse of Blindness",             CurseCategory.MIND,    2, 3, "Their sight goes out in waves."),
    CONFUSION           ("confusion",          "Curse of Confusion",             CurseCategory.MIND,    2, 3, "The world will not hold still for them."),
    INSTABILITY         ("instability",        "Curse of Instability",           CurseCategory.MIND,    2, 3, "Something new goes wrong every few seconds."),
    CHAOS               ("chaos",              "Curse of Chaos",                 CurseCategory.MIND,    3, 2, "Awe, frenzy, or a moment of nothing at all - it picks for itself."),
    SILENCE             ("silence",            "Curse of Silence",               CurseCategory.MIND,    3, 2, "Their abilities die in their throat."),
    /**
     * DOOM is the only potency-5 entry, and its minSequence of 1 means availableAt lists it only
     * for a sequence of 1 or lower.
     */
    DOOM                ("doom",               "Curse of Doom",                  CurseCategory.MIND,    5, 1, "A sentence, not an affliction. It eats mind and spirit together."),
    ECHOES              ("echoes",             "Curse of Echoes",                CurseCategory.MIND,    3, 1, "Every power they reach for answers back, and takes a piece of them with it."),
    MISFORTUNE          ("misfortune",         "Curse of Misfortune",            CurseCategory.FORTUNE, 2, 3, "Things go wrong around them without a cause you could name."),
    ANTI_MENDING        ("anti_mending",       "Curse of Anti-Mending",          CurseCategory.FORTUNE, 2, 3, "Nothing they carry can be made whole again."),
    THE_HUNTED          ("the_hunted",         "Curse of the Hunted",            CurseCategory.FORTUNE, 3, 3, "Everything with teeth for a long way around knows where they are."),
    EXPLOSIONS          ("explosions",         "Curse of Explosions",            CurseCategory.FORTUNE, 4, 2, "Being struck is sometimes the smaller half of what happens."),
    ANCHORING           ("anchoring",          "Curse of Anchoring",             CurseCategory.SPACE,   2, 3, "They are pinned to the world. No door opens for them."),
    TELEPORTATION       ("teleportation",      "Curse of Teleportation",         CurseCategory.SPACE,   3, 3, "Space keeps putting them down somewhere else."),
    SPIRITUAL_TETHER    ("spiritual_tether",   "Curse of the Spiritual Tether",  CurseCategory.SPACE,   4, 1, "Every power they use ties them to where they stood. For a minute, none of those threads lets them go far."),
    SEVERANCE           ("severance",          "Curse of Severance",             CurseCategory.SPACE,   3, 1, "This world will not let go of them. No door to any other opens."),
    RUST                ("rust",               "Curse of Rust",                  CurseCategory.GEAR,    2, 3, "What they hold and wear quietly wears out."),
    SPLINTERING         ("splintering",        "Curse of Splintering",           CurseCategory.GEAR,    2, 3, "Every swing costs the weapon more than it should."),
    BRITTLENESS         ("brittleness",        "Curse of Brittleness",           CurseCategory.GEAR,    3, 3, "Their gear gives out far faster than the use they are putting it to."),
    SHATTERING          ("shattering",         "Curse of Shattering",            CurseCategory.GEAR,    3, 3, "The more worn their armour, the less of it is really there."),
    UNMAKING            ("unmaking",           "Curse of Unmaking",              CurseCategory.GEAR,    4, 1, "Something reaches into what they carry and takes a piece out of it."),
    ;

    private final String id;
    private final String displayName;
    private final CurseCategory category;
    private final int potency;
    private final int minSequence;
    private final String description;

    /**
     * Enum constants are all constructed before this static block runs, so values() is complete
     * here; each id appears once, so no entry overwrites another.
     */
    private static final Map<String, CurseEffect> BY_ID = new HashMap<>();
    static {
        for (CurseEffect effect : values()) {
            BY_ID.put(effect.id, effect);
        }
    }

    CurseEffect(String id, String displayName, CurseCategory category, int potency, int minSequence, String description) {
        this.id = id;
        this.displayName = displayName;
        this.category = category;
        this.potency = potency;
        this.minSequence = minSequence;
        this.description = description;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public CurseCategory category() {
        return category;
    }

    public int potency() {
        return potency;
    }

    public int minSequence() {
        return minSequence;
    }

    public String description() {
        return description;
    }

    /**
     * The name takes its category's chat colour, e.g. WEAKNESS renders in dark red because it
     * belongs to BODY.
     */
    public Component label() {
        return Component.literal(displayName).withStyle(category.formatting());
    }

    /**
     * Returns null for any unknown id, including null itself, since HashMap.get accepts a null
     * key.
     */
    @Nullable
    public static CurseEffect byId(String id) {
        return BY_ID.get(id);
    }

    /**
     * Unknown, blank or repeated entries are skipped, and the EnumSet keeps declaration order
     * rather than input order: " doom,weakness,,bogus,doom" gives {WEAKNESS, DOOM}.
     */
    public static EnumSet<CurseEffect> parse(String csv) {
        EnumSet<CurseEffect> out = EnumSet.noneOf(CurseEffect.class);
        // Null or empty input yields an empty, still mutable set rather than null.
        if (csv == null || csv.isEmpty()) return out;
        for (String part : csv.split(",")) {
            CurseEffect effect = BY_ID.get(part.trim());
            if (effect != null) out.add(effect);
        }
        return out;
    }

    /**
     * Writes ids in the collection's iteration order, so an EnumSet comes out in declaration
     * order; an empty collection gives "", which parse reads back as an empty set.
     */
    public static String join(Collection<CurseEffect> effects) {
        StringBuilder sb = new StringBuilder();
        for (CurseEffect effect : effects) {
            // Adds a comma only before the second and later ids, so {WEAKNESS, DOOM} becomes
            // "weakness,doom" with no trailing comma.
            if (sb.length() > 0) sb.append(',');
            sb.append(effect.id);
        }
        return sb.toString();
    }

    /** Every effect whose minSequence is at or above the given sequence. */
    public static List<CurseEffect> availableAt(int sequence) {
        // The result is a fresh list in declaration order.
        List<CurseEffect> out = new ArrayList<>();
        for (CurseEffect effect : values()) {
            // Lower sequence numbers unlock more effects: availableAt(2) keeps VENOM (2) and
            // WEAKNESS (3) but drops DOOM (1), while availableAt(1) returns all of them and
            // availableAt(4) returns none.
            if (sequence <= effect.minSequence) out.add(effect);
        }
        return out;
    }

    /** One diamond per point of potency. */
    public Component potencyText() {
        // Potency is the repeat count, so CHAOS at potency 3 shows three diamonds; a negative
        // potency would make repeat throw.
        return Component.literal("◆".repeat(potency)).withStyle(ChatFormatting.DARK_GRAY);
    }
}
