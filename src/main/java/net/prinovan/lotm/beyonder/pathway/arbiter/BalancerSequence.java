package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Arbiter pathway, reached from Chaos Hunter (sequence 3). Next comes Hand Of
 * Order, at sequence 1. No acting entries and no ritual are defined.
 */
public class BalancerSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CHAOS_HUNTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HAND_OF_ORDER;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BalancerSequence() {
        super("balancerSequence", 2, BeyonderClassInit.ARBITER::get, "Balancer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
