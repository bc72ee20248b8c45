/*
 * A request with no payload that asks the server for faction rankings. handle queues
 * sendLeaderboard for the sending player. sendLeaderboard builds two rankings from FactionData,
 * one by kill points and one by mature claimed chunk count. It caps each ranking at MAX_ENTRIES
 * and sends both back in an OpenFactionLeaderboardScreenS2C. When the factions config option is
 * off, nothing is sent.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.client.Configs;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.world.worlddata.Faction.FactionData;

public class OpenFactionLeaderboardC2S {

    /**
     * The longest list sent for each ranking; entries below this rank are dropped.
     */
    private static final int MAX_ENTRIES = 50;

    public OpenFactionLeaderboardC2S() {
    }

    public OpenFactionLeaderboardC2S(FriendlyByteBuf buf) {
    }

    public void encode(FriendlyByteBuf buf) {
        // no payload
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // With no sending player there is no one to reply to, so the request is ignored.
            if (player == null) return;
            sendLeaderboard(player);
        });
        ctx.get().setPacketHandled(true);
        return true;
    }

    public static void sendLeaderboard(ServerPlayer player) {
        if (!Configs.COMMON.factionsEnabled.get()) return;

        ServerLevel level = player.serverLevel();
        FactionData data = FactionData.getInstance(level);

        // The names are copied so each ranking can be sorted on its own without changing the
        // collection FactionData returns.
        List<String> allNames = new ArrayList<>(data.getAllFactionNames());

        List<String> killNames = new ArrayList<>(allNames);
        // The comparator puts b before a, which gives descending order: points 5, 12, 3 sort to
        // 12, 5, 3.
        killNames.sort((a, b) -> Long.compare(data.getFactionKillPoints(b), data.getFactionKillPoints(a)));
        List<Long> killValues = new ArrayList<>();
        for (String n : killNames) {
            // Values are read in sorted order so that killValues.get(i) belongs to
            // killNames.get(i).
            killValues.add(data.getFactionKillPoints(n));
        }

        // A single game time is passed both to the sort and to the value pass, so both see the
        // same time argument.
        long now = level.getGameTime();
        List<String> chunkNames = new ArrayList<>(allNames);
        chunkNames.sort((a, b) -> Integer.compare(
                data.getMatureClaimedChunkCount(b, now),
                data.getMatureClaimedChunkCount(a, now)));
        List<Long> chunkValues = new ArrayList<>();
        for (String n : chunkNames) {
            chunkValues.add((long) data.getMatureClaimedChunkCount(n, now));
        }

        trim(killNames, killValues);
        trim(chunkNames, chunkValues);

        LOTMNetworkHandler.sendToPlayer(
                new OpenFactionLeaderboardScreenS2C(killNames, killValues, chunkNames, chunkValues), player);
    }

    private static void trim(List<String> names, List<Long> values) {
        // Removes from the end of both lists together to keep names and values paired. With 60
        // entries, the last 10 of each are removed.
        while (names.size() > MAX_ENTRIES) {
            names.remove(names.size() - 1);
            values.remove(values.size() - 1);
        }
    }
}
