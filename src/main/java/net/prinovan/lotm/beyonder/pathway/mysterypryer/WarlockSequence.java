package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Mystery Pryer pathway, reached from Melee Scholar (sequence 8). Next comes
 * Scrolls Professor, at sequence 6. No acting entries and no ritual are defined.
 */
public class WarlockSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MELEE_SCHOLAR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SCROLLS_PROFESSOR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WarlockSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("warlockSequence", 7, BeyonderClassInit.MYSTERYPRYER::get, "Warlock", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
