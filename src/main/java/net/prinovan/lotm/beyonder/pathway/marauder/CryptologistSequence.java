package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Marauder pathway, reached from Swindler (sequence 8). Next comes
 * Prometheus, at sequence 6. No acting entries and no ritual are defined.
 */
public class CryptologistSequence extends SequenceClass {
    /**
     * Swindler and Prometheus both link back here. The lambdas read SequenceInit only on get(),
     * rather than capturing it at class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SWINDLER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PROMETHEUS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MARAUDER is null-checked when this constructor runs; only its get() is deferred.
     */
    public CryptologistSequence() {
        super("cryptologistSequence", 7, BeyonderClassInit.MARAUDER::get, "Cryptologist", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
