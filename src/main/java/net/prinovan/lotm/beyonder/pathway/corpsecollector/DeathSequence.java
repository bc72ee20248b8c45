package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Corpse Collector pathway, reached from Pale Emperor (sequence 1). Last link
 * of the chain; sequenceAfter is null because nothing follows Death. No acting entries and no
 * ritual are defined.
 */
public class DeathSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PALE_EMPEROR;
    /**
     * A null Supplier marks the end of the chain. Calling get() on it throws NullPointerException,
     * so check the supplier rather than its result.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DeathSequence() {
        // CORPSECOLLECTOR must be non-null when this runs, because the method reference evaluates
        // it immediately.
        super("deathSequence", 0, BeyonderClassInit.CORPSECOLLECTOR::get, "Death", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
