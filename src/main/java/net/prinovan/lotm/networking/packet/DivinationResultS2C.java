/*
 * Sends the result of a divination task to the client, keyed by taskId. encode and the buffer
 * constructor mirror each other field by field, and a missing position travels as a false flag
 * with no coordinates. handle queues DivinationResultClient.setLastResult with all five values.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.client.DivinationResultClient;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class DivinationResultS2C {
    private final UUID taskId;
    @Nullable
    private final BlockPos foundPos;
    private final int outlineEntityId;
    private final boolean showHighlight;
    private final int color;

    public DivinationResultS2C(UUID taskId, @Nullable BlockPos foundPos, int outlineEntityId, boolean showHighlight, int color) {
        this.taskId = taskId;
        this.foundPos = foundPos;
        this.outlineEntityId = outlineEntityId;
        this.showHighlight = showHighlight;
        this.color = color;
    }

    /**
     * Must stay in step with encode: the UUID, then the presence flag and an optional block
     * position, then the entity id, the highlight flag and the color.
     */
    public DivinationResultS2C(FriendlyByteBuf buf) {
        this.taskId = buf.readUUID();
        this.foundPos = buf.readBoolean() ? buf.readBlockPos() : null;
        this.outlineEntityId = buf.readInt();
        this.showHighlight = buf.readBoolean();
        this.color = buf.readInt();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(taskId);
        // Example: a null foundPos writes only false, so the reader skips readBlockPos and its
        // next int read is outlineEntityId.
        buf.writeBoolean(foundPos != null);
        if (foundPos != null) buf.writeBlockPos(foundPos);
        buf.writeInt(outlineEntityId);
        buf.writeBoolean(showHighlight);
        buf.writeInt(color);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // foundPos can be null here and is passed through unchanged.
        ctx.enqueueWork(() -> DivinationResultClient.setLastResult(taskId, foundPos, outlineEntityId, showHighlight, color));
        ctx.setPacketHandled(true);
    }

    public static DivinationResultS2C decode(FriendlyByteBuf buf) {
        return new DivinationResultS2C(buf);
    }
}
