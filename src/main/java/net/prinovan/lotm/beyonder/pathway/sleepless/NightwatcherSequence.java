package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Sleepless pathway, reached from Spirit Warlock (sequence 5). Next comes
 * Horror Bishop, at sequence 3. No acting entries and no ritual are defined.
 */
public class NightwatcherSequence extends SequenceClass {
    /**
     * A lambda defers reading SequenceInit until get is called, so the loading order of these
     * classes does not matter.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SPIRIT_WARLOCK;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HORROR_BISHOP;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public NightwatcherSequence() {
        // The number 4 has to stay between Spirit Warlock's 5 and Horror Bishop's 3.
        super("nightwatcherSequence", 4, BeyonderClassInit.SLEEPLESS::get, "Nightwatcher", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
