package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Secrets Supplicant pathway, reached from Secrets Supplicant (sequence 9).
 * Next comes Shadow Ascetic, at sequence 7. No acting entries and no ritual are defined.
 */
public class ListenerSequence extends SequenceClass {
    /**
     * Deferred: SequenceInit.SECRETS_SUPPLICANT and SHADOW_ASCETIC are read on get(), not at class
     * load, so both may still be unset.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SECRETS_SUPPLICANT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SHADOW_ASCETIC;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Unlike the lambdas, SECRETSSUPPLICANT is read as this method reference is made; null throws
     * here.
     */
    public ListenerSequence() {
        super("listenerSequence", 8, BeyonderClassInit.SECRETSSUPPLICANT::get, "Listener", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
