package net.prinovan.lotm;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.authlib.GameProfile;
import host.ExampleHost;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;

/**
 * Boots the mod once per test run, as the example host does (registries and buses are global),
 * and makes fresh players whose messages the tests can read.
 */
public final class TestHost {
    private static ExampleHost host;

    private TestHost() {
    }

    /**
     * This is synchronized so concurrent callers still boot only once. Later calls return the same
     * host.
     */
    public static synchronized ExampleHost host() {
        if (host == null) {
            host = ExampleHost.boot(Dist.CLIENT);
        }
        return host;
    }

    public static MinecraftServer server() {
        return host().server;
    }

    /** A new player in the overworld, an operator like the host's own, with a message log. */
    public static ServerPlayer player(String name, List<String> messages) {
        MinecraftServer server = server();
        ServerPlayer player = new ServerPlayer(server, server.overworld(),
                new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name));
        // The player is made an operator before joining, so commands such as /faction run with
        // operator permission.
        server.getPlayerList().op(player.getGameProfile());
        // Every message, action bar lines included, is logged as plain text.
        player.setMessageSink((message, actionBar) -> messages.add(message.getString()));
        server.getPlayerList().addPlayer(player);
        return player;
    }

    public static ServerPlayer player(String name) {
        return player(name, new ArrayList<>());
    }

    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server().tickServer();
        }
    }

    public static void run(ServerPlayer player, String command) {
        server().getCommands().performPrefixedCommand(player.createCommandSourceStack(), command);
    }

    public static String text(Component component) {
        return component.getString();
    }
}
