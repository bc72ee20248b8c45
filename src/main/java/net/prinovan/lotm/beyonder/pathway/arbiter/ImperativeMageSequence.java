package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Arbiter pathway, reached from Disciplinary Paladin (sequence 5). Next comes
 * Chaos Hunter, at sequence 3. No acting entries and no ritual are defined.
 */
public class ImperativeMageSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DISCIPLINARY_PALADIN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CHAOS_HUNTER;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ImperativeMageSequence() {
        super("imperativeMageSequence", 4, BeyonderClassInit.ARBITER::get, "Imperative Mage", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
