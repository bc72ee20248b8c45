package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Sleepless pathway, reached from Knight Of Misfortune (sequence 1). Last
 * link of the chain; sequenceAfter is null because nothing follows Darkness. No acting entries
 * and no ritual are defined.
 */
public class DarknessSequence extends SequenceClass {
    /**
     * The neighbour is read through a supplier, so SequenceInit is consulted only when get is
     * called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.KNIGHT_OF_MISFORTUNE;
    /**
     * The supplier itself is null rather than one that returns null, so calling get on it would
     * throw.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DarknessSequence() {
        // The number 0 is the lowest in the chain, one below Knight Of Misfortune's 1.
        super("darknessSequence", 0, BeyonderClassInit.SLEEPLESS::get, "Darkness", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
