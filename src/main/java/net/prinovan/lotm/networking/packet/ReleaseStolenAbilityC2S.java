/*
 * Asks the server to give back borrowed abilities: with all set it calls
 * MarauderPrometheusUtil.releaseBorrowedAbility, otherwise releaseSingleBorrowedAbility with the
 * registry name. The name is written first as a UTF string, then the flag, and the buffer
 * constructor reads them back in that order.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.MarauderPrometheusUtil;

/**
 * Client-to-server: gives back one borrowed ability by registry name, or all of them when
 * {@code all} is set (the name is then ignored).
 */
public class ReleaseStolenAbilityC2S {
    private final String registryName;
    private final boolean all;

    public ReleaseStolenAbilityC2S(String registryName, boolean all) {
        // Null becomes an empty string so writeUtf always has a value to encode; an empty name
        // later means no single release is attempted.
        this.registryName = registryName == null ? "" : registryName;
        this.all = all;
    }

    public ReleaseStolenAbilityC2S(FriendlyByteBuf buf) {
        this.registryName = buf.readUtf();
        this.all = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeUtf(registryName);
        buf.writeBoolean(all);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> {
            ServerPlayer player = context.getSender();
            if (player == null) return;
            if (all) {
                MarauderPrometheusUtil.releaseBorrowedAbility(player);
            } else if (!registryName.isEmpty()) {
                MarauderPrometheusUtil.releaseSingleBorrowedAbility(player, registryName);
            }
        });
        context.setPacketHandled(true);
        return true;
    }
}
