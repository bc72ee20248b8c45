package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Mystery Pryer pathway, reached from Clairvoyant (sequence 3). Next comes
 * Knowledge Emperor, at sequence 1. No acting entries and no ritual are defined.
 */
public class SageSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CLAIRVOYANT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.KNOWLEDGE_EMPEROR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SageSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("sageSequence", 2, BeyonderClassInit.MYSTERYPRYER::get, "Sage", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
