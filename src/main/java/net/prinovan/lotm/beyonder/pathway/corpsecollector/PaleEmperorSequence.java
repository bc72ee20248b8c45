package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Corpse Collector pathway, reached from Death Consul (sequence 2). Next
 * comes Death, at sequence 0. No acting entries and no ritual are defined.
 */
public class PaleEmperorSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEATH_CONSUL;
    /**
     * DEATH is read at get() time. A call made before SequenceInit assigns it sees whatever the
     * field holds then, which for an unassigned reference field is null.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEATH;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Sequence 1 sits one above Death's 0.
     */
    public PaleEmperorSequence() {
        super("paleEmperorSequence", 1, BeyonderClassInit.CORPSECOLLECTOR::get, "Pale Emperor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
