/*
 * Catalogue of the profane-language words, each carrying its parse id, display name, kind,
 * potency, availability sequence, description, colour and optional burst text. A static id map is
 * filled from every constant once the class loads, and it backs both single lookups through byId
 * and comma-separated parsing. Word lists are stored as the ids joined with commas, and parse
 * reads them back, so join followed by parse gives the same words in the same order. Speakers
 * filter the catalogue by sequence through availableAt, which keeps declaration order.
 */
package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Words of the profane language: afflictions that strike the target, and grammar words that
 * modify the affliction before them or end the sentence.
 */
public enum ProfaneWord {

    /**
     * The constructor arguments are id, display name, kind, potency, minimum sequence,
     * description, ARGB colour and burst text, where a null burst means the word has no one-off
     * effect. The colours are negative because a full alpha byte sets the sign bit of a Java int.
     */
    ROT("rot", "Rot", Kind.AFFLICTION, 2, 2,
            "Magic damage every second.",
            -4960196, "a burst of damage - six seconds of Rot at once"),
    SINK("sink", "Sink", Kind.AFFLICTION, 2, 2,
            "Depravity every second, feeding their Depravity meter.",
            -8758080, "+15 depravity at once"),
    FESTER("fester", "Fester", Kind.AFFLICTION, 1, 2,
            "Their healing is halved.",
            -7562692, null),
    BLEED("bleed", "Bleed", Kind.AFFLICTION, 1, 2,
            "Bleeding for the whole curse.",
            -3133380, null),
    KNEEL("kneel", "Kneel", Kind.AFFLICTION, 2, 2,
            "Slowness IV (V if strengthened).",
            -6250316, "stunned for 2 seconds"),
    BLIND("blind", "Blind", Kind.AFFLICTION, 1, 2,
            "Blindness.",
            -11513760, "10 seconds of Darkness"),
    /**
     * The parse id is the first argument, not the constant name, so byId("defile") returns TAINT
     * and not DEFILE.
     */
    TAINT("defile", "Taint", Kind.AFFLICTION, 2, 2,
            "Corruption on their own pathway every 2 seconds.",
            -9461696, "+10% of their corruption limit at once"),
    WITHER("wither", "Wither", Kind.AFFLICTION, 2, 2,
            "Weakness, and their abilities are 25% weaker (40% if strengthened).",
            -9412512, "Wither II for 5 seconds"),
    DRAIN("drain", "Drain", Kind.AFFLICTION, 2, 2,
            "They lose 0.5% of their max spirituality every second.",
            -11556680, "-5% of their max spirituality at once"),
    SEVER("sever", "Sever", Kind.AFFLICTION, 3, 2,
            "No allies at all while the curse lasts.",
            -3628470, null),
    MISFORTUNE("misfortune", "Misfortune", Kind.AFFLICTION, 2, 2,
            "A random misfortune befalls them every 2 seconds (more often if strengthened).",
            -5207488, "a misfortune at once"),
    AGGRESSION("aggression", "Aggression", Kind.AFFLICTION, 2, 2,
            "Every mob within 80 blocks turns on them (further if strengthened).",
            -3651512, "every mob within 120 blocks turns on them at once"),
    SILENCE("silence", "Silence", Kind.AFFLICTION, 4, 1,
            "All their abilities sealed, up to 5 seconds per strength.",
            -1910285, null),
    WEAKEN("weaken", "Weaken", Kind.AFFLICTION, 3, 1,
            "Their abilities are 35% weaker (50% if strengthened).",
            -7696208, null),

    /**
     * The id here is "eyes", so this constant is only reached by that string. Its sequence of 0
     * means only a speaker at sequence 0 is offered it.
     */
    DEFILE("eyes", "Defile", Kind.AFFLICTION, 5, 0,
            "Eyes open all over them and keep opening, each one draining their life and "
                    + "spirituality into you. Fire stops new ones opening and burns away those "
                    + "already there.",
            -5754800, "a fistful of eyes open at once"),


    /**
     * Grammar words act on the affliction placed just before them in a sentence. Their text states
     * the result, so "Rot deeply" rots at 1.5x and "Rot again" at 2x.
     */
    DEEPLY("deeply", "Deeply", Kind.GRAMMAR, 1, 2,
            "Makes the affliction right before it 50% stronger for the whole curse. "
                    + "\"Rot deeply\" rots at 1.5x.", -2513936, null),
    NOW("now", "Now", Kind.GRAMMAR, 1, 2,
            "The affliction right before it also strikes once the moment the curse lands.",
            -999328, null),
    AGAIN("again", "Again", Kind.GRAMMAR, 2, 1,
            "The affliction right before it is said a second time - its strength is added "
                    + "again. \"Rot again\" rots at 2x.", -9385744, null),

    // the seals - end the sentence immediately
    FOREVER("forever", "Forever", Kind.GRAMMAR, 3, 0,
            "Ends the sentence. The whole curse lasts 75% longer.",
            -1019760, null),
    /**
     * Each of the four seals must also be listed in closesSentence, which tests identity against
     * these constants rather than the kind.
     */
    EVERYWHERE("everywhere", "Everywhere", Kind.GRAMMAR, 3, 1,
            "Ends the sentence. For as long as the curse lasts, it spreads to anyone "
                    + "near them - lasting 5 seconds less than the original.",
            -10432352, null),
    UNCONTROLLABLY("uncontrollably", "Uncontrollably", Kind.GRAMMAR, 4, 0,
            "Ends the sentence. For as long as the curse lasts, it spreads to every one of "
                    + "their allies, wherever they are - lasting 5 seconds less than the original.",
            -2076560, null),
    LOUDLY("loudly", "Loudly", Kind.GRAMMAR, 2, 1,
            "Ends the sentence. Said far louder than a voice should carry, so it reaches much "
                    + "further from you.",
            -1522838, null);

    /**
     * Kind separates words that afflict from words that change other words. isAffliction is the
     * shortcut test against AFFLICTION.
     */
    public enum Kind {
        /** A word that afflicts the target. */
        AFFLICTION,
        /** A word that changes another word or the whole sentence rather than afflicting anything itself. */
        GRAMMAR
    }

    private final String id;
    private final String displayName;
    private final Kind kind;
    private final int potency;
    /**
     * The values run 0 to 2, and a larger value makes the word available to more speakers, as
     * availableAt shows.
     */
    private final int minSequence;
    private final String description;
    private final int color;
    @Nullable
    private final String burst;

    /**
     * Keys are the lower-case ids and matching is case-sensitive, so "Rot" finds nothing. All 22
     * ids are distinct, so each constant has its own entry.
     */
    private static final Map<String, ProfaneWord> BY_ID = new HashMap<>();
    static {
        // This block runs after every constant is built, so values() is complete here.
        for (ProfaneWord word : values()) {
            BY_ID.put(word.id, word);
        }
    }

    ProfaneWord(String id, String displayName, Kind kind, int potency, int minSequence,
                String description, int color, @Nullable String burst) {
        this.id = id;
        this.displayName = displayName;
        this.kind = kind;
        this.potency = potency;
        this.minSequence = minSequence;
        this.description = description;
        this.color = color;
        this.burst = burst;
    }

    /** Description of the one-off burst effect, or null if this word has none. */
    @Nullable
    public String burst() {
        return burst;
    }

    public boolean hasBurst() {
        return burst != null;
    }

    /** A seal: ends the sentence. */
    public boolean closesSentence() {
        // Only these four words are seals. Every other grammar word modifies the preceding
        // affliction instead.
        return this == FOREVER || this == EVERYWHERE || this == UNCONTROLLABLY
                || this == LOUDLY;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public Kind kind() {
        return kind;
    }

    public boolean isAffliction() {
        return kind == Kind.AFFLICTION;
    }

    public int potency() {
        return potency;
    }

    /**
     * Highest sequence number at which this word is available. Higher means more basic,
     * since a speaker of any sequence at or below it may use the word.
     */
    public int minSequence() {
        return minSequence;
    }

    public String description() {
        return description;
    }

    /** ARGB colour of the word. */
    public int color() {
        return color;
    }

    @Nullable
    public static ProfaneWord byId(String id) {
        // Returns null for an unknown id and for constant names that differ from the id, such as
        // "TAINT".
        return BY_ID.get(id);
    }

    /**
     * Words available to a speaker of the given sequence.
     */
    public static List<ProfaneWord> availableAt(int sequence) {
        List<ProfaneWord> available = new ArrayList<>();
        for (ProfaneWord word : values()) {
            // A word qualifies when the speaker's sequence is at or below its minSequence. At
            // sequence 1, FOREVER, UNCONTROLLABLY and DEFILE (all 0) are left out, while sequence
            // 0 gets all 22 words.
            if (sequence <= word.minSequence) {
                available.add(word);
            }
        }
        return available;
    }

    public static List<ProfaneWord> parse(String csv) {
        List<ProfaneWord> words = new ArrayList<>();
        // Null and empty input both give an empty, modifiable list rather than null.
        if (csv == null || csv.isEmpty()) {
            return words;
        }
        // Each piece is trimmed and looked up. Unknown or empty pieces are dropped silently, and
        // repeats are kept, so " rot, bogus ,,rot" gives [ROT, ROT].
        for (String part : csv.split(",")) {
            ProfaneWord word = BY_ID.get(part.trim());
            if (word != null) {
                words.add(word);
            }
        }
        return words;
    }

    public static String join(Collection<ProfaneWord> words) {
        StringBuilder builder = new StringBuilder();
        for (ProfaneWord word : words) {
            // A comma goes only between ids, so [ROT, NOW] becomes "rot,now" and an empty
            // collection becomes "".
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(word.id);
        }
        return builder.toString();
    }
}
