package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Sleepless chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Midnight Poet, at sequence 8. No acting entries and no ritual are
 * defined.
 */
public class SleeplessSequence extends SequenceClass {
    /**
     * The supplier itself is null rather than one that returns null, so calling get on it would
     * throw.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    /**
     * Supplied lazily, so SequenceInit.MIDNIGHT_POET is read on each get.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MIDNIGHT_POET;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SleeplessSequence() {
        // The number 9 is the highest in the chain, one above Midnight Poet's 8.
        super("sleeplessSequence", 9, BeyonderClassInit.SLEEPLESS::get, "Sleepless", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
