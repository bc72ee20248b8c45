package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Corpse Collector pathway, reached from Undying (sequence 4). Next comes
 * Death Consul, at sequence 2. No acting entries and no ritual are defined.
 */
public class FerrymanSequence extends SequenceClass {
    /**
     * UNDYING is fetched each time get() is called, so the supplier never holds a stale copy of
     * that field.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.UNDYING;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEATH_CONSUL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public FerrymanSequence() {
        // 3 sits between Undying's 4 and Death Consul's 2, one below the link before and one above
        // the link after.
        super("ferrymanSequence", 3, BeyonderClassInit.CORPSECOLLECTOR::get, "Ferryman", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
