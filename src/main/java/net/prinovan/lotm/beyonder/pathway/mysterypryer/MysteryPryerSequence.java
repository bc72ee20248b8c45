package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Mystery Pryer chain at sequence 9; sequenceBefore is null because nothing
 * comes before it. Next comes Melee Scholar, at sequence 8. No acting entries and no ritual are
 * defined.
 */
public class MysteryPryerSequence extends SequenceClass {
    /**
     * Null rather than a supplier, so anything following this link must check for null before
     * calling get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MELEE_SCHOLAR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MysteryPryerSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("mysteryPryerSequence", 9, BeyonderClassInit.MYSTERYPRYER::get, "Mystery Pryer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
