package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Mystery Pryer pathway, reached from Mystery Pryer (sequence 9). Next comes
 * Warlock, at sequence 7. No acting entries and no ritual are defined.
 */
public class MeleeScholarSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MYSTERY_PRYER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WARLOCK;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MeleeScholarSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("meleeScholarSequence", 8, BeyonderClassInit.MYSTERYPRYER::get, "Melee Scholar", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
