/*
 * Tells the client whether a player is in wraith form, along with that player's UUID and a timer,
 * and forwards the three values to ClientUtil.syncWraithForm.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

public class SyncWraithFormS2C {
    private final boolean wraithForm;
    private final UUID playerUUID;
    private final int timer;

    public SyncWraithFormS2C(boolean wraithForm, UUID playerUUID, int timer) {
        this.wraithForm = wraithForm;
        this.playerUUID = playerUUID;
        this.timer = timer;
    }

    public SyncWraithFormS2C(FriendlyByteBuf buffer) {
        wraithForm = buffer.readBoolean();
        playerUUID = buffer.readUUID();
        // Field order here, boolean then UUID then int, has to stay in step with toByte or the
        // stream misaligns.
        timer = buffer.readInt();
    }

    public void toByte(FriendlyByteBuf buffer) {
        buffer.writeBoolean(wraithForm);
        buffer.writeUUID(playerUUID);
        buffer.writeInt(timer);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The queued task routes the call through DistExecutor.unsafeRunWhenOn for Dist.CLIENT;
        // the nested lambda keeps the ClientUtil reference from being touched until that call runs
        // it.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientUtil.syncWraithForm(wraithForm, playerUUID, timer)
        ));
        ctx.get().setPacketHandled(true);
    }
}
