package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Bard pathway, reached from Light Supplicant (sequence 8). Next comes
 * Notary, at sequence 6. No acting entries and no ritual are defined.
 */
public class SolarHighPriestSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LIGHT_SUPPLICANT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.NOTARY;
    /**
     * Map.of() is immutable, so entries cannot be added later. A put throws
     * UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SolarHighPriestSequence() {
        // 7 sits one below Light Supplicant's 8 and one above Notary's 6. Keep it in step with
        // both neighbors.
        super("solarHighPriestSequence", 7, BeyonderClassInit.BARD::get, "Solar High Priest", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
