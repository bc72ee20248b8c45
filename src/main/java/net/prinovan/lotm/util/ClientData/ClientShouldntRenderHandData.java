package net.prinovan.lotm.util.ClientData;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Players whose hands are not drawn: a sleepless player out of the body in the nightmare state.
 */
public class ClientShouldntRenderHandData {
    /**
     * Guarded by synchronized; adding the same player twice changes nothing.
     */
    private static final Set<UUID> hidden = new HashSet<>();

    public static synchronized void set(UUID uuid, boolean hideHand) {
        if (hideHand) {
            hidden.add(uuid);
        } else {
            hidden.remove(uuid);
        }
    }

}
