/*
 * Tells the client to remove divination ribbons. With a ribbonId it removes that one ribbon;
 * without one it clears every ribbon of the task through clearTask. On the wire the task UUID
 * comes first, followed by a flag and, only when the flag is true, the ribbon UUID. handle chooses
 * the action by whether that UUID arrived.
 */
package net.prinovan.lotm.networking.packet;

import java.util.UUID;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.client.DivinationRibbonClient;
import net.prinovan.lotm.networking.compat.NetworkEvent;

public class DivinationRibbonCleanupS2C {
    private final UUID taskId;
    @Nullable
    private final UUID ribbonId;

    /**
     * Task-wide cleanup: ribbonId stays null, so handle calls clearTask.
     */
    public DivinationRibbonCleanupS2C(UUID taskId) {
        this(taskId, null);
    }

    public DivinationRibbonCleanupS2C(UUID taskId, @Nullable UUID ribbonId) {
        this.taskId = taskId;
        this.ribbonId = ribbonId;
    }

    public DivinationRibbonCleanupS2C(FriendlyByteBuf buf) {
        this.taskId = buf.readUUID();
        this.ribbonId = buf.readBoolean() ? buf.readUUID() : null;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeUUID(taskId);
        buf.writeBoolean(ribbonId != null);
        if (ribbonId != null) buf.writeUUID(ribbonId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ctx.enqueueWork(() -> {
            // A ribbonId takes priority; in that case taskId is sent but not used on the client.
            if (ribbonId != null) {
                DivinationRibbonClient.removeRibbon(ribbonId);
            } else {
                DivinationRibbonClient.clearTask(taskId);
            }
        });
        ctx.setPacketHandled(true);
    }

    public static DivinationRibbonCleanupS2C decode(FriendlyByteBuf buf) {
        return new DivinationRibbonCleanupS2C(buf);
    }
}
