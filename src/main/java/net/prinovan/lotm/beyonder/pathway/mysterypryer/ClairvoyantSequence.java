package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Mystery Pryer pathway, reached from Mysticologist (sequence 4). Next comes
 * Sage, at sequence 2. No acting entries and no ritual are defined.
 */
public class ClairvoyantSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MYSTICOLOGIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SAGE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ClairvoyantSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("clairvoyantSequence", 3, BeyonderClassInit.MYSTERYPRYER::get, "Clairvoyant", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
