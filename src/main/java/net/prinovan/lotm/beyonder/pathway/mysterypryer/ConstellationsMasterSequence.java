package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Mystery Pryer pathway, reached from Scrolls Professor (sequence 6). Next
 * comes Mysticologist, at sequence 4. No acting entries and no ritual are defined.
 */
public class ConstellationsMasterSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SCROLLS_PROFESSOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MYSTICOLOGIST;
    /**
     * Map.of() is immutable, so acting entries cannot be added to this map later; any attempt
     * throws UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ConstellationsMasterSequence() {
        super("constellationsMasterSequence", 5, BeyonderClassInit.MYSTERYPRYER::get, "Constellations Master", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
