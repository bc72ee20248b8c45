package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.LeftClickHandler.LeftClickType;

/**
 * Client-to-server, no payload: a left click on air with Object Control (or one of its shape items)
 * advances the sender's shape.
 */
public class ObjectControlCycleC2S implements LeftClickType {

    public ObjectControlCycleC2S() {
    }

    /**
     * No payload, so nothing is read.
     */
    public ObjectControlCycleC2S(FriendlyByteBuf buf) {
    }

    public void toByte(FriendlyByteBuf buf) {
    }

    @Override
    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            // With no sending player there is nothing to cycle.
            if (player == null) return;
            // The check on the held item is done in ModedAbilityCycle.
            ModedAbilityCycle.cycle(player, ItemInit.OBJECT_CONTROL.get());
        });
        context.setPacketHandled(true);
        return true;
    }
}
