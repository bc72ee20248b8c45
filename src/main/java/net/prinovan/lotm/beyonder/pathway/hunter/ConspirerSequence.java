package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Hunter pathway, reached from Pyromaniac (sequence 7). Next comes Reaper, at
 * sequence 5. No acting entries and no ritual are defined.
 */
public class ConspirerSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PYROMANIAC;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.REAPER;
    /**
     * Map.of() returns an immutable empty map. A put throws UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ConspirerSequence() {
        // 6 stays one below Pyromaniac's 7 and one above Reaper's 5. HUNTER is checked for null
        // here.
        super("conspirerSequence", 6, BeyonderClassInit.HUNTER::get, "Conspirer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
