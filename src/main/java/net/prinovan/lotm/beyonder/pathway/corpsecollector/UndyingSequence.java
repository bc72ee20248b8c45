package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Corpse Collector pathway, reached from Gatekeeper (sequence 5). Next comes
 * Ferryman, at sequence 3. No acting entries and no ritual are defined.
 */
public class UndyingSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.GATEKEEPER;
    /**
     * FERRYMAN is read only on get(). Building this supplier never touches SequenceInit.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FERRYMAN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public UndyingSequence() {
        // 4 lies between Gatekeeper's 5 and Ferryman's 3. CORPSECOLLECTOR must already be
        // non-null, because the method reference checks it at once.
        super("undyingSequence", 4, BeyonderClassInit.CORPSECOLLECTOR::get, "Undying", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
