/*
 * Sends the borrowed abilities to the client as pairs of registry name and remaining ticks,
 * written as a varint count followed by alternating string and varint. The buffer constructor
 * rebuilds both lists from those pairs, so after decoding they always have equal length. The
 * handler opens the screen through ClientScreenHandlers on the client's main thread.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: opens the stolen abilities screen with each borrowed ability's registry name
 * and the ticks it has left. The two lists are parallel.
 */
public class OpenStolenAbilitiesScreenS2C {
    private final List<String> abilityIds;
    private final List<Integer> remainingTicks;

    public OpenStolenAbilitiesScreenS2C(List<String> abilityIds, List<Integer> remainingTicks) {
        this.abilityIds = abilityIds;
        this.remainingTicks = remainingTicks;
    }

    public OpenStolenAbilitiesScreenS2C(FriendlyByteBuf buf) {
        int size = buf.readVarInt();
        this.abilityIds = new ArrayList<>(size);
        this.remainingTicks = new ArrayList<>(size);
        // Each iteration reads one name and then its ticks, matching the interleaved order toByte
        // writes.
        for (int i = 0; i < size; i++) {
            abilityIds.add(buf.readUtf());
            remainingTicks.add(buf.readVarInt());
        }
    }

    /** Only as many pairs as the shorter list holds are written. */
    public void toByte(FriendlyByteBuf buf) {
        // Example: three names and two tick counts give a size of 2, so only the first two pairs
        // are written and remainingTicks.get(2) is never reached.
        int size = Math.min(abilityIds.size(), remainingTicks.size());
        buf.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            buf.writeUtf(abilityIds.get(i));
            buf.writeVarInt(remainingTicks.get(i));
        }
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientScreenHandlers.openStolenAbilitiesScreen(abilityIds, remainingTicks)));
        context.setPacketHandled(true);
        return true;
    }
}
