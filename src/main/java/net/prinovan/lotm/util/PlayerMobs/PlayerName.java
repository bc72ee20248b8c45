package net.prinovan.lotm.util.PlayerMobs;

import java.util.Objects;

/**
 * The name a player mob goes by: the name shown above it and the player name whose skin it
 * wears. Both travel as one string ({@link #getCombinedNames}), which the one-argument
 * constructor reads back.
 */
public class PlayerName {

    /** Player names never hold this character, so it can separate the two parts. */
    private static final char SEPARATOR = '|';

    private final String displayName;
    private final String skinName;

    public PlayerName(String displayName, String skinName) {
        // Null parts become "", so equals, hashCode and getCombinedNames never see null.
        this.displayName = displayName == null ? "" : displayName;
        this.skinName = skinName == null ? "" : skinName;
    }

    /**
     * Reads a string made by {@link #getCombinedNames}. A string without the separator is a plain
     * name used both for display and for the skin.
     */
    public PlayerName(String combined) {
        String text = combined == null ? "" : combined;
        // The split is at the last separator, so "A|B|C" gives display "A|B" and skin "C".
        int split = text.lastIndexOf(SEPARATOR);
        if (split < 0) {
            this.displayName = text;
            this.skinName = text;
        } else {
            this.displayName = text.substring(0, split);
            this.skinName = text.substring(split + 1);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSkinName() {
        return skinName;
    }

    /** Both parts in one string; a name whose two parts are equal is given once. */
    public String getCombinedNames() {
        // Equal parts give one string, which the one-argument constructor reads back as the same
        // name for both, so the round trip holds.
        return displayName.equals(skinName) ? displayName : displayName + SEPARATOR + skinName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PlayerName other && displayName.equals(other.displayName) && skinName.equals(other.skinName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, skinName);
    }

    @Override
    public String toString() {
        return getCombinedNames();
    }
}
