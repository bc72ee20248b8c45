package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Lawyer pathway, reached from Lawyer (sequence 9). Next comes Briber, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class BarbarianSequence extends SequenceClass {
    /**
     * Lawyer and Briber both point back to Barbarian. The lambdas let these two-way links resolve
     * by reading SequenceInit only on get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LAWYER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BRIBER;
    /**
     * Map.of() is immutable, so adding entries later with put throws
     * UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BarbarianSequence() {
        super("barbarianSequence", 8, BeyonderClassInit.LAWYER::get, "Barbarian", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
