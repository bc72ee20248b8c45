package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Corpse Collector pathway, reached from Ferryman (sequence 3). Next comes
 * Pale Emperor, at sequence 1. No acting entries and no ritual are defined.
 */
public class DeathConsulSequence extends SequenceClass {
    /**
     * FERRYMAN is looked up only when get() runs, so this supplier can be built before FERRYMAN is
     * assigned.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.FERRYMAN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PALE_EMPEROR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    /**
     * The map is empty and immutable. Map.of rejects null keys and values, so any entries added
     * here must be non-null.
     */
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DeathConsulSequence() {
        super("deathConsulSequence", 2, BeyonderClassInit.CORPSECOLLECTOR::get, "Death Consul", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
