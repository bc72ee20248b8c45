package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Corpse Collector pathway, reached from Spirit Guide (sequence 6). Next
 * comes Undying, at sequence 4. No acting entries and no ritual are defined.
 */
public class GatekeeperSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SPIRIT_GUIDE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.UNDYING;
    /**
     * The map takes Integer keys and has no entries. Map.of() returns an immutable map, so any
     * additions require building a new map.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public GatekeeperSequence() {
        // CORPSECOLLECTOR is dereferenced at construction. Only its get() waits until the supplier
        // is called.
        super("gatekeeperSequence", 5, BeyonderClassInit.CORPSECOLLECTOR::get, "Gatekeeper", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
