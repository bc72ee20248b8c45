package net.prinovan.lotm.beyonder.api;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;

/**
 * How many points one acting event is worth, with the record that limits repeats kept in the
 * player's persistent data. A resolution is shared by every player; only the data differs.
 */
public class ActingResolution {

    /**
     * REPEATABLE keeps no record. ONCE and CAPPED store their state under tagKey.
     */
    private enum Kind { REPEATABLE, ONCE, CAPPED }

    private final Kind kind;
    @Nullable
    private final String tagKey;
    private final int cap;
    private final int points;

    /**
     * Private, so every instance comes from one of the three factories below. Each factory fixes
     * which fields are used.
     */
    private ActingResolution(Kind kind, @Nullable String tagKey, int cap, int points) {
        this.kind = kind;
        this.tagKey = tagKey;
        this.cap = cap;
        this.points = points;
    }

    /** Every event gives the same points. */
    public static ActingResolution repeatable(int points) {
        // The cap and tag key go unused for this kind.
        return new ActingResolution(Kind.REPEATABLE, null, 0, points);
    }

    /**
     * Each distinct key pays once; the flag "<tagKey>:<key>" records it until
     * ActingClass.resetOnce clears the tag key. A null key pays nothing.
     */
    public static ActingResolution once(String tagKey, int points) {
        return new ActingResolution(Kind.ONCE, tagKey, 0, points);
    }

    /** The first cap events pay, counted under tagKey whatever their key. */
    public static ActingResolution capped(String tagKey, int cap, int points) {
        return new ActingResolution(Kind.CAPPED, tagKey, cap, points);
    }

    /**
     * Returns the points this event earns and records it; zero when a limit is already reached.
     */
    public int resolve(Player player, @Nullable Object key) {
        return switch (this.kind) {
            case REPEATABLE -> this.points;
            // The flag is built from key.toString(), so two keys with equal strings count as the
            // same one.
            case ONCE -> key == null ? 0 : ActingClass.onceGain(player, this.tagKey, key.toString(), this.points);
            // The key is ignored here. Every event counts toward the one cap shared under tagKey.
            case CAPPED -> ActingClass.countedGain(player, this.tagKey, this.cap, this.points);
        };
    }
}
