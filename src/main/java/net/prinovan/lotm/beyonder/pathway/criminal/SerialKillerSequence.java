package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Criminal pathway, reached from Unwinged Angel (sequence 8). Next comes
 * Devil, at sequence 6. No acting entries and no ritual are defined.
 */
public class SerialKillerSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.UNWINGED_ANGEL;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEVIL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    /**
     * The map is immutable and empty. Any entry added here needs a non-null Integer key and a
     * non-null ActingClass value, since Map.of rejects null.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SerialKillerSequence() {
        // CRIMINAL must be non-null when this constructor runs, because the method reference
        // evaluates it immediately.
        super("serialKillerSequence", 7, BeyonderClassInit.CRIMINAL::get, "Serial Killer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
