package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Marauder pathway, reached from Cryptologist (sequence 7). Next comes Dream
 * Stealer, at sequence 5. No acting entries and no ritual are defined.
 */
public class PrometheusSequence extends SequenceClass {
    /**
     * Cryptologist and Dream Stealer both point back to Prometheus. The lambdas read SequenceInit
     * only when get() is called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CRYPTOLOGIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DREAM_STEALER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 6 is one below Cryptologist's 7 and one above Dream Stealer's 5. Keep it in step with
     * both if either changes.
     */
    public PrometheusSequence() {
        super("prometheusSequence", 6, BeyonderClassInit.MARAUDER::get, "Prometheus", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
