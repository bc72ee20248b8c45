/*
 * Server-to-client packet carrying a sequence number, a spirituality amount and a list of word
 * ids. `toByte` writes and the buffer constructor reads them in the same order. `handle` opens the
 * client screen on the client side only.
 */
package net.prinovan.lotm.networking.packet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.DistExecutor;

public class OpenProfaneSentenceScreenS2C {
    private final int sequence;
    private final int spirituality;
    private final List<String> availableWordIds;

    public OpenProfaneSentenceScreenS2C(int sequence, int spirituality, List<String> availableWordIds) {
        this.sequence = sequence;
        this.spirituality = spirituality;
        this.availableWordIds = availableWordIds;
    }

    /**
     * The decode order matches `toByte`: two varints, then a count, then that many id strings.
     */
    public OpenProfaneSentenceScreenS2C(FriendlyByteBuf buf) {
        this.sequence = buf.readVarInt();
        this.spirituality = buf.readVarInt();
        int size = buf.readVarInt();
        this.availableWordIds = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            this.availableWordIds.add(buf.readUtf());
        }
    }

    /**
     * `availableWordIds` must be non-null, since its size is written first.
     */
    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(sequence);
        buf.writeVarInt(spirituality);
        buf.writeVarInt(availableWordIds.size());
        for (String id : availableWordIds) {
            buf.writeUtf(id);
        }
    }

    /**
     * Opens the screen on the main thread, and only on the client side.
     */
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        supplier.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> ClientScreenHandlers.openProfaneSentenceScreen(sequence, spirituality, availableWordIds)));
        return true;
    }
}
