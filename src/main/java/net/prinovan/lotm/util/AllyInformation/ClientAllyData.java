package net.prinovan.lotm.util.AllyInformation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The local player's ally list as the allies screen shows it: whom the player lists, and which
 * of those list the player back.
 */
public final class ClientAllyData {

    /**
     * Linked sets keep the server's order for the screen.
     */
    private static final Set<UUID> selfAllies = new LinkedHashSet<>();
    private static final Set<UUID> mutualAllies = new LinkedHashSet<>();

    private ClientAllyData() {
    }

    /** Everyone the local player lists as an ally, mutual or pending (read-only). */
    public static Set<UUID> getSelfAllies() {
        // A live view: it shows later setAllies calls and cannot be changed through it.
        return Collections.unmodifiableSet(selfAllies);
    }

    /** Whether that ally lists the local player back. */
    public static boolean isMutual(UUID uuid) {
        return mutualAllies.contains(uuid);
    }

    /** Replaces both lists with the server's. */
    public static void setAllies(Set<UUID> self, Set<UUID> mutual) {
        // Both sets are cleared before refilling, so allies removed on the server disappear rather
        // than linger.
        selfAllies.clear();
        selfAllies.addAll(self);
        mutualAllies.clear();
        mutualAllies.addAll(mutual);
    }
}
