/*
 * Sends a batch of demon hunting marks to the client and adds each one through ClientUtil on the
 * client main thread. Each mark is an entity id, a position and a sequence byte. The three arrays
 * are parallel: entry i uses ids[i], positions[i*3] to positions[i*3+2] as x, y and z, and
 * sequences[i].
 */
package net.prinovan.lotm.networking.packet;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.ClientUtil;

public class DemonHuntingMarksS2C {
    private final int[] ids;
    private final double[] positions;
    private final byte[] sequences;
    
    /**
     * The arrays are stored as given. positions needs three doubles per id and sequences one byte
     * per id, because encode and the handler index both by ids.length.
     */
    public DemonHuntingMarksS2C(int[] ids, double[] positions, byte[] sequences) {
        this.ids = ids;
        this.positions = positions;
        this.sequences = sequences;
    }
    
    public static DemonHuntingMarksS2C decode(FriendlyByteBuf buffer) {
        // The count prefix sizes all three arrays: a count of 2 gives 2 ids, 6 position doubles
        // and 2 sequence bytes.
        int count = buffer.readVarInt();
        int[] ids = new int[count];
        double[] positions = new double[count * 3];
        byte[] sequences = new byte[count];
        
        for (int i = 0; i < count; i++) {
            ids[i] = buffer.readVarInt();
            positions[i * 3] = buffer.readDouble();
            positions[i * 3 + 1] = buffer.readDouble();
            positions[i * 3 + 2] = buffer.readDouble();
            sequences[i] = buffer.readByte();
        }
        
        return new DemonHuntingMarksS2C(ids, positions, sequences);
    }
    
    public static void encode(DemonHuntingMarksS2C packet, FriendlyByteBuf buffer) {
        // Only ids.length is written as the count, and decode rebuilds every array from it.
        buffer.writeVarInt(packet.ids.length);
        
        for (int i = 0; i < packet.ids.length; i++) {
            buffer.writeVarInt(packet.ids[i]);
            buffer.writeDouble(packet.positions[i * 3]);
            buffer.writeDouble(packet.positions[i * 3 + 1]);
            buffer.writeDouble(packet.positions[i * 3 + 2]);
            buffer.writeByte(packet.sequences[i]);
        }
    }
    
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // Checking the reception side means the client-only method runs only when the packet
            // arrives on the client.
            if (ctx.get().getDirection().getReceptionSide().isClient()) {
                handleClientSide();
            }
        });
        ctx.get().setPacketHandled(true);
    }
    
    @OnlyIn(Dist.CLIENT)
    private void handleClientSide() {
        // Marks are added one at a time in array order.
        for (int i = 0; i < ids.length; i++) {
            ClientUtil.addDemonHuntingMark(
                ids[i],
                positions[i * 3],
                positions[i * 3 + 1],
                positions[i * 3 + 2],
                sequences[i]
            );
        }
    }
}
