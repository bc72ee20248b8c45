/*
 * Carries two ranked tables to the client, each a list of names with a parallel list of long
 * values, and opens the faction leaderboard screen with them. encode writes the kill table and
 * then the chunk table through writeList. decode reads them back in the same order through
 * readList, and handle queues the screen opening on the client dist. Each table relies on its
 * names and values having matching positions.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenFactionLeaderboardScreenS2C {

    private final List<String> killNames;
    private final List<Long> killValues;
    private final List<String> chunkNames;
    private final List<Long> chunkValues;

    public OpenFactionLeaderboardScreenS2C(List<String> killNames, List<Long> killValues,
                                           List<String> chunkNames, List<Long> chunkValues) {
        this.killNames = killNames;
        this.killValues = killValues;
        this.chunkNames = chunkNames;
        this.chunkValues = chunkValues;
    }

    public static void encode(OpenFactionLeaderboardScreenS2C msg, FriendlyByteBuf buf) {
        writeList(buf, msg.killNames, msg.killValues);
        writeList(buf, msg.chunkNames, msg.chunkValues);
    }

    /**
     * The kill table must be read before the chunk table, matching encode.
     */
    public static OpenFactionLeaderboardScreenS2C decode(FriendlyByteBuf buf) {
        List<String> killNames = new ArrayList<>();
        List<Long> killValues = new ArrayList<>();
        readList(buf, killNames, killValues);
        List<String> chunkNames = new ArrayList<>();
        List<Long> chunkValues = new ArrayList<>();
        readList(buf, chunkNames, chunkValues);
        return new OpenFactionLeaderboardScreenS2C(killNames, killValues, chunkNames, chunkValues);
    }

    /**
     * Writes the name count, then each name followed by its value. values is indexed by the
     * positions of names, so it must be at least as long as names.
     */
    private static void writeList(FriendlyByteBuf buf, List<String> names, List<Long> values) {
        buf.writeVarInt(names.size());
        for (int i = 0; i < names.size(); i++) {
            buf.writeUtf(names.get(i));
            buf.writeVarLong(values.get(i));
        }
    }

    /**
     * Mirrors writeList: reads the count, then alternates a string and a var-long, appending to
     * the caller's lists. In decode those lists start empty.
     */
    private static void readList(FriendlyByteBuf buf, List<String> names, List<Long> values) {
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            names.add(buf.readUtf());
            values.add(buf.readVarLong());
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> ctx) {
        // The screen is opened from queued work, and only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                ClientScreenHandlers.openFactionLeaderboardScreen(killNames, killValues, chunkNames, chunkValues)));
        return true;
    }
}
