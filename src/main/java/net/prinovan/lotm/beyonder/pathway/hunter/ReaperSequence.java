package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Hunter pathway, reached from Conspirer (sequence 6). Next comes Iron
 * Blooded Knight, at sequence 4. No acting entries and no ritual are defined.
 */
public class ReaperSequence extends SequenceClass {
    /**
     * A lambda, so SequenceInit.CONSPIRER is read on each get() rather than captured once while
     * this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CONSPIRER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.IRON_BLOODED_KNIGHT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * HUNTER must be non-null when this constructor runs, because a bound method reference checks
     * its receiver at once.
     */
    public ReaperSequence() {
        super("reaperSequence", 5, BeyonderClassInit.HUNTER::get, "Reaper", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
