/*
 * Keeps a process-wide, thread-safe map from UUID to FakePlayer, so other code can look up fake
 * players by id or by level. resolve turns an id into a ServerPlayer, preferring a real player in
 * the given level. Entries stay until unregister removes them.
 */
package net.prinovan.lotm.entity.testing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.jetbrains.annotations.Nullable;

public final class TestingPlayerRegistry {
    /**
     * ConcurrentHashMap rejects null keys and values, which is why register and unregister ignore
     * nulls. Registering a second player with the same UUID replaces the first.
     */
    private static final Map<UUID, FakePlayer> PROXIES = new ConcurrentHashMap<>();

    private TestingPlayerRegistry() {
    }

    public static void register(FakePlayer player) {
        if (player != null) {
            PROXIES.put(player.getUUID(), player);
        }
    }

    public static void unregister(UUID playerId) {
        if (playerId != null) {
            PROXIES.remove(playerId);
        }
    }

    public static FakePlayer get(UUID id) {
        // A null id returns null without touching the map, since ConcurrentHashMap.get throws on a
        // null key.
        return id == null ? null : PROXIES.get(id);
    }

    public static Collection<FakePlayer> players(ServerLevel level) {
        // The result is a fresh list on each call, so later registrations do not change it.
        if (level == null || PROXIES.isEmpty()) {
            return java.util.Collections.emptyList();
        }
        Collection<FakePlayer> matches = new ArrayList<>();
        for (FakePlayer player : PROXIES.values()) {
            // Levels are compared by identity, so only players whose level is this exact
            // ServerLevel instance match.
            if (player != null && player.level() == level) {
                matches.add(player);
            }
        }
        return matches;
    }

    public static Collection<FakePlayer> all() {
        // This is a read-only live view: it reflects later register and unregister calls.
        return java.util.Collections.unmodifiableCollection(PROXIES.values());
    }

    /**
     * Resolve an actor to a real level player first, then fall back to a registered fake player.
     * A fake player only resolves if it is in the given level, or if no level is given.
     */
    public static ServerPlayer resolve(@Nullable ServerLevel level, UUID playerId) {
        if (playerId == null) {
            return null;
        }
        if (level != null) {
            Player existing = level.getPlayerByUUID(playerId);
            if (existing instanceof ServerPlayer serverPlayer) {
                return serverPlayer;
            }
        }
        FakePlayer proxy = get(playerId);
        // A fake player registered in another level yields null when a level is given, but it is
        // returned when level is null.
        if (proxy != null && (level == null || proxy.serverLevel() == level)) {
            return proxy;
        }
        return null;
    }
}
