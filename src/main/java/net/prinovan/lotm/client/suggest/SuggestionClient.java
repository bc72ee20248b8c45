/*
 * Holds the latest suggestion entries and status from the server, plus the chosen radius fraction,
 * in static fields; every read and write goes through methods synchronized on the class.
 * setSuggestions also tells an open SuggestionScreen to rebuild.
 */
package net.prinovan.lotm.client.suggest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.prinovan.lotm.networking.packet.SuggestionResponseS2C;

/**
 * Client-side store for Suggestion Mode state.
 */
public final class SuggestionClient {
    /**
     * Never null: it starts empty and is only ever replaced by a fresh copy.
     */
    private static List<SuggestionResponseS2C.Entry> last = new ArrayList<>();
    @Nullable
    private static SuggestionResponseS2C.Status status;

    /**
     * Radius as a fraction, clamped to 0..1. 1.0 by default.
     */
    private static double radiusFraction = 1.0;

    private SuggestionClient() {
    }

    public static synchronized void setSuggestions(List<SuggestionResponseS2C.Entry> s,
            SuggestionResponseS2C.Status newStatus) {
        // Copying keeps later changes to the caller's list out of the store; a null list becomes
        // empty.
        last = s == null ? new ArrayList<>() : new ArrayList<>(s);
        status = newStatus;
        // The rebuild runs while the class lock is held, so the screen reads the entries just
        // stored.
        if (Minecraft.getInstance().screen instanceof SuggestionScreen sc) {
            sc.rebuildFromServer();
        }
    }

    public static synchronized List<SuggestionResponseS2C.Entry> getSuggestions() {
        // Callers get a copy and cannot change the stored list.
        return new ArrayList<>(last);
    }

    @Nullable
    public static synchronized SuggestionResponseS2C.Status getStatus() {
        return status;
    }

    public static synchronized double getRadiusFraction() {
        return radiusFraction;
    }

    public static synchronized void setRadiusFraction(double fraction) {
        // Out-of-range values are clamped: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        radiusFraction = Math.max(0.0D, Math.min(1.0D, fraction));
    }

}
