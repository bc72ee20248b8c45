/*
 * Syncs the sequence number and pathway to the client, with the pathway sent as a string name. The
 * sending constructor turns the BeyonderClass into a key via getPathwayName, and getPathway
 * resolves it back through BeyonderUtil.getPathwayByName, so both ends must agree on naming.
 * handle queues the sequence update, then the pathway update, in ClientSequenceData.
 */
package net.prinovan.lotm.networking.packet;

import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.networking.compat.NetworkEvent;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ClientData.ClientSequenceData;

public class SyncPathwaySequencePacketS2C {
    private final int sequence;
    private final String pathwayName;

    // Constructor for sending from server
    public SyncPathwaySequencePacketS2C(int sequence, BeyonderClass pathway) {
        this.sequence = sequence;
        this.pathwayName = getPathwayName(pathway);
    }

    // Constructor for reading from packet
    public SyncPathwaySequencePacketS2C(FriendlyByteBuf buf) {
        this.sequence = buf.readInt();
        this.pathwayName = buf.readUtf();
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(sequence);
        buf.writeUtf(pathwayName);
    }

    public int getCurrentSequence() {
        return sequence;
    }

    public BeyonderClass getPathway() {
        return BeyonderUtil.getPathwayByName(pathwayName);
    }

    /**
     * Get the pathway name for transmission using the NAME_TO_BEYONDER mapping
     */
    private static String getPathwayName(BeyonderClass pathway) {
        // A null pathway is sent as the literal text "null", because writeUtf needs a non-null
        // string.
        if (pathway == null) {
            return "null";
        }

        // Use existing NAME_TO_BEYONDER mapping to find the key
        for (Map.Entry<String, BeyonderClass> entry : BeyonderUtil.NAME_TO_BEYONDER.entrySet()) {
            // Matches on the exact runtime class, so the key returned is the first entry in the
            // map's iteration order whose value has that class; a subclass instance does not match
            // its parent's entry.
            if (entry.getValue().getClass().equals(pathway.getClass())) {
                return entry.getKey();
            }
        }

        // Fallback: Extract from class name by removing "Class" suffix
        String className = pathway.getClass().getSimpleName();
        if (className.endsWith("Class")) {
            // Strips the five characters of "Class", so "FooClass" becomes "Foo"; a name without
            // the suffix is sent unchanged.
            className = className.substring(0, className.length() - 5);
        }
        return className;
    }

    public static void handle(SyncPathwaySequencePacketS2C msg, Supplier<NetworkEvent.Context> contextSupplier) {
        NetworkEvent.Context context = contextSupplier.get();
        context.enqueueWork(() -> {
            ClientSequenceData.setCurrentSequence(msg.getCurrentSequence());
            BeyonderClass pathway = msg.getPathway();
            ClientSequenceData.setCurrentPathway(pathway);
        });
        context.setPacketHandled(true);
    }
}
