package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Mystery Pryer pathway, reached from Knowledge Emperor (sequence 1). Last
 * link of the chain; sequenceAfter is null because nothing follows Hermit. No acting entries
 * and no ritual are defined.
 */
public class HermitSequence extends SequenceClass {
    /**
     * This lambda reads SequenceInit only when called, so Knowledge Emperor need not exist yet
     * when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.KNOWLEDGE_EMPEROR;
    /**
     * Null rather than a supplier, so anything following this link must check for null before
     * calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HermitSequence() {
        super("hermitSequence", 0, BeyonderClassInit.MYSTERYPRYER::get, "Hermit", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
