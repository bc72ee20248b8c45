package net.prinovan.lotm.util.AllyInformation;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The local player's ally list as last received from the server: whom the player lists, and
 * which of those list the player back.
 */
public final class ClientAllyData {

    private static Set<UUID> selfAllies = new LinkedHashSet<>();
    private static Set<UUID> mutualAllies = new LinkedHashSet<>();

    private ClientAllyData() {
    }

    /** Replaces the stored lists; {@code mutual} entries not in {@code allies} are ignored. */
    public static void set(Set<UUID> allies, Set<UUID> mutual) {
        selfAllies = new LinkedHashSet<>(allies);
        mutualAllies = new LinkedHashSet<>(mutual);
        mutualAllies.retainAll(selfAllies);
    }

    /** Everyone the local player lists as an ally, mutual or pending (read-only). */
    public static Set<UUID> getSelfAllies() {
        return Collections.unmodifiableSet(selfAllies);
    }

    /** Whether that ally lists the local player back. */
    public static boolean isMutual(UUID uuid) {
        return mutualAllies.contains(uuid);
    }

    public static void clear() {
        selfAllies = new LinkedHashSet<>();
        mutualAllies = new LinkedHashSet<>();
    }
}
