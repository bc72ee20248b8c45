package net.prinovan.lotm.util.ClientData;

import javax.annotation.Nullable;

import net.prinovan.lotm.beyonder.api.BeyonderClass;

/**
 * The local player's sequence and pathway as last synced by the server. A player with no pathway
 * reads as sequence -1 and a null pathway, the same as a fresh BeyonderHolder.
 */
public class ClientSequenceData {
    /**
     * -1 means no pathway, not a real sequence.
     */
    private static volatile int currentSequence = -1;
    @Nullable
    private static volatile BeyonderClass pathway = null;

    public static void setCurrentSequence(int sequence) {
        currentSequence = sequence;
    }

    /**
     * Null clears the pathway. The sequence has to be cleared separately.
     */
    public static void setCurrentPathway(@Nullable BeyonderClass beyonderClass) {
        pathway = beyonderClass;
    }

    public static int getCurrentSequence() {
        return currentSequence;
    }

    @Nullable
    public static BeyonderClass getPathway() {
        return pathway;
    }
}
