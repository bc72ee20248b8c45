package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;
import net.prinovan.lotm.util.DistExecutor;

/**
 * Server-to-client: starts the growth outline drawn around an entity while it is gigantified,
 * from one scale to another over the given ticks; {@code twilight} picks the twilight colors.
 */
public class GigantificationOutlineS2C {
    private final int entityId;
    private final float from;
    private final float to;
    private final int ticks;
    private final boolean twilight;

    public GigantificationOutlineS2C(int entityId, float from, float to, int ticks, boolean twilight) {
        this.entityId = entityId;
        this.from = from;
        this.to = to;
        this.ticks = ticks;
        this.twilight = twilight;
    }

    public GigantificationOutlineS2C(FriendlyByteBuf buf) {
        this.entityId = buf.readVarInt();
        this.from = buf.readFloat();
        this.to = buf.readFloat();
        this.ticks = buf.readVarInt();
        this.twilight = buf.readBoolean();
    }

    public void toByte(FriendlyByteBuf buf) {
        buf.writeVarInt(entityId);
        buf.writeFloat(from);
        buf.writeFloat(to);
        buf.writeVarInt(ticks);
        buf.writeBoolean(twilight);
    }

    public boolean handle(Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientUtil.startGigantificationOutline(entityId, from, to, ticks, twilight)));
        context.setPacketHandled(true);
        return true;
    }
}
