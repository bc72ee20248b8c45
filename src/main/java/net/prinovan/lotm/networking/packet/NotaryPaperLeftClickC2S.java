package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.Contract.NotaryContractEvents;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click, on the air or on a block, with contract paper in
 * hand; the server checks the paper and the notary and notarizes on the second click.
 */
public class NotaryPaperLeftClickC2S implements LeftClickType {

    public NotaryPaperLeftClickC2S() {
    }

    public NotaryPaperLeftClickC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // All checks on the paper and the notary, and the counting of clicks, sit in
            // handleLeftClick. The packet carries no state, so each click is its own packet.
            NotaryContractEvents.handleLeftClick(player);
        });
        context.setPacketHandled(true);
        return true;
    }
}
