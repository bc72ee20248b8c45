// Stand-in for NeoForge's net.neoforged.neoforge.common.util.FakePlayerFactory: one fake player per level and profile, made on first request and forgotten when the level unloads.
package net.neoforged.neoforge.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;

public class FakePlayerFactory {
    private record FakePlayerKey(ServerLevel level, UUID id, String name) {
    }

    /**
     * Unlike NeoForge, entries stay after their level unloads.
     */
    private static final Map<FakePlayerKey, FakePlayer> fakePlayers = new HashMap<>();

    private FakePlayerFactory() {
    }

    public static FakePlayer get(ServerLevel level, GameProfile username) {
        FakePlayerKey key = new FakePlayerKey(level, username.getId(), username.getName());
        return fakePlayers.computeIfAbsent(key, k -> new FakePlayer(level, username));
    }
}
