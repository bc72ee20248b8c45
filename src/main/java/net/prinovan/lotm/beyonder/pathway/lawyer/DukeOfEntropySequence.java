package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Lawyer pathway, reached from Frenzied Mage (sequence 3). Next comes Prince
 * Of Abolition, at sequence 1. No acting entries and no ritual are defined.
 */
public class DukeOfEntropySequence extends SequenceClass {
    /**
     * Frenzied Mage and Prince Of Abolition both link back here. Reading them through get() keeps
     * each two-way link from needing both ends at once.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.FRENZIED_MAGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PRINCE_OF_ABOLITION;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * LAWYER is checked for null at construction; only the get() call is deferred.
     */
    public DukeOfEntropySequence() {
        super("dukeOfEntropySequence", 2, BeyonderClassInit.LAWYER::get, "Duke Of Entropy", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
