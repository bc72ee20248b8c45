package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Criminal pathway, reached from Devil (sequence 6). Next comes Demon, at
 * sequence 4. No acting entries and no ritual are defined.
 */
public class DesireApostleSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEVIL;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMON;
    /**
     * Map.of() gives an immutable empty map shared by every instance. Entries cannot be added at
     * runtime.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DesireApostleSequence() {
        // CRIMINAL is checked for null now. Its get() runs only when the supplier is used.
        super("desireApostleSequence", 5, BeyonderClassInit.CRIMINAL::get, "Desire Apostle", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
