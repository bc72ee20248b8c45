package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Assassin pathway, reached from Demoness Of Apocalypse (sequence 1). Last
 * link of the chain; sequenceAfter is null because nothing follows Demoness. No acting entries
 * and no ritual are defined.
 */
public class DemonessSequence extends SequenceClass {
    /**
     * The lambda reads SequenceInit.DEMONESS_OF_APOCALYPSE only when called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMONESS_OF_APOCALYPSE;
    /**
     * This is null, not a supplier that returns null; anything stepping past sequence 0 must test
     * for it before calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonessSequence() {
        super("demonessSequence", 0, BeyonderClassInit.ASSASSIN::get, "Demoness", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
