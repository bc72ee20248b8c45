package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Arbiter pathway, reached from Imperative Mage (sequence 4). Next comes
 * Balancer, at sequence 2. No acting entries and no ritual are defined.
 */
public class ChaosHunterSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.IMPERATIVE_MAGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BALANCER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ChaosHunterSequence() {
        // ARBITER::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("chaosHunterSequence", 3, BeyonderClassInit.ARBITER::get, "Chaos Hunter", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
