package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Lawyer pathway, reached from Duke Of Entropy (sequence 2). Next comes Black
 * Emperor, at sequence 0. No acting entries and no ritual are defined.
 */
public class PrinceOfAbolitionSequence extends SequenceClass {
    /**
     * Duke Of Entropy and Black Emperor point back to Prince Of Abolition, so both neighbours are
     * read lazily through get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DUKE_OF_ENTROPY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BLACK_EMPEROR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 1 sits just above Black Emperor's 0, the end of the chain.
     */
    public PrinceOfAbolitionSequence() {
        super("princeOfAbolitionSequence", 1, BeyonderClassInit.LAWYER::get, "Prince Of Abolition", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
