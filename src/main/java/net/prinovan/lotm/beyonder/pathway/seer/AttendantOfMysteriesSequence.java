package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Seer pathway, reached from Miracle Invoker (sequence 2). Next comes Fool,
 * at sequence 0. No acting entries and no ritual are defined.
 */
public class AttendantOfMysteriesSequence extends SequenceClass {
    /**
     * The neighbours are read through suppliers, so SequenceInit's fields are looked up only when
     * asked for, not while this class is being loaded.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MIRACLE_INVOKER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FOOL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public AttendantOfMysteriesSequence() {
        // Sequence 1 has to sit between its neighbours' numbers: Miracle Invoker's 2 above it and
        // Fool's 0 below it.
        super("attendantOfMysteriesSequence", 1, BeyonderClassInit.SEER::get, "Attendant Of Mysteries", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
