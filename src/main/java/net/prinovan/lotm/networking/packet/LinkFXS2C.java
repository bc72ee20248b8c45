/*
 * Tells the client to play the link effect named by fx between fromId and toId, lasting life.
 * toByte and the buffer constructor keep the same order, with the resource location followed by
 * three VarInts. handle queues ClientUtil.playLinkFX through DistExecutor.unsafeRunWhenOn with
 * Dist.CLIENT.
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

public class LinkFXS2C {
    private final ResourceLocation fx;
    private final int fromId;
    private final int toId;
    private final int life;

    public LinkFXS2C(ResourceLocation fx, int fromId, int toId, int life) {
        this.fx = fx;
        this.fromId = fromId;
        this.toId  = toId;
        this.life  = life;
    }

    public LinkFXS2C(FriendlyByteBuf buf) {
        this.fx     = buf.readResourceLocation();
        // The three ids and life use VarInt, which must match writeVarInt in toByte; plain readInt
        // here would misread the bytes.
        this.fromId = buf.readVarInt();
        this.toId   = buf.readVarInt();
        this.life   = buf.readVarInt();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeResourceLocation(fx);
        buf.writeVarInt(fromId);
        buf.writeVarInt(toId);
        buf.writeVarInt(life);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The nested lambda gives DistExecutor a supplier of the runnable, and the ClientUtil call
        // sits inside the innermost lambda.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.playLinkFX(fx, fromId, toId, life)));
        return true;
    }
}
