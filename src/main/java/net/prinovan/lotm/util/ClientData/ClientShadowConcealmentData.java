package net.prinovan.lotm.util.ClientData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Tracks the shadow concealment alpha for every player on the client, keyed by UUID.
 * Players without an entry are fully visible.
 */
public class ClientShadowConcealmentData {
    private static final Map<UUID, Float> alphaData = new HashMap<>();

    /**
     * Sets a player's concealment alpha.
     * alpha = 1.0 means fully visible (we remove the entry to keep the map clean).
     */
    public static void setAlpha(UUID playerUUID, float alpha) {
        // Values of 1 or above count as fully visible and leave no entry, so the map holds only
        // concealed players.
        if (alpha >= 1.0f) {
            alphaData.remove(playerUUID);
        } else {
            alphaData.put(playerUUID, alpha);
        }
    }

    /** Returns the concealment alpha (0 = invisible, 1 = fully opaque). */
    public static float getAlpha(UUID playerUUID) {
        // A missing entry means fully opaque.
        return alphaData.getOrDefault(playerUUID, 1.0f);
    }

    /**
     * Like {@link #getAlpha} but returns 1.0 if the local player has Spirit Vision active,
     * so concealed players are shown fully opaque.
     */
    public static float getAlphaForViewer(UUID playerUUID) {
        // Spirit Vision overrides concealment for rendering only; the stored alpha is left
        // unchanged.
        return ClientSpiritVisionData.getSpiritVision() ? 1.0f : getAlpha(playerUUID);
    }

    public static void clearAll() {
        alphaData.clear();
    }
}
