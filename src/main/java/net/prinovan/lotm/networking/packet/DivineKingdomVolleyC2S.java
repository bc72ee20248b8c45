package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DivineKingdomLandOfTheForgotten;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click with the Land of the Forgotten launches a volley of
 * its hovering crosses at whatever the sender is looking at.
 */
public class DivineKingdomVolleyC2S implements LeftClickType {

    public DivineKingdomVolleyC2S() {
    }

    /**
     * There is no payload, so nothing is read.
     */
    public DivineKingdomVolleyC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            // Only the main hand counts. A click with the item in the off hand, or with anything
            // else, casts nothing.
            if (!(player.getMainHandItem().getItem() instanceof DivineKingdomLandOfTheForgotten)) return;
            DivineKingdomLandOfTheForgotten.castVolley(player);
        });
        context.setPacketHandled(true);
        return true;
    }
}
