package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Mystery Pryer pathway, reached from Warlock (sequence 7). Next comes
 * Constellations Master, at sequence 5. No acting entries and no ritual are defined.
 */
public class ScrollsProfessorSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WARLOCK;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CONSTELLATIONS_MASTER;
    /**
     * Map.of() is immutable, so acting entries cannot be added to this map later; any attempt
     * throws UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ScrollsProfessorSequence() {
        super("scrollsProfessorSequence", 6, BeyonderClassInit.MYSTERYPRYER::get, "Scrolls Professor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
