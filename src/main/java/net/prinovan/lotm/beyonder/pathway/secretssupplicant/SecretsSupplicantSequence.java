package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Secrets Supplicant chain at sequence 9; sequenceBefore is null because
 * nothing comes before it. Next comes Listener, at sequence 8. No acting entries and no ritual
 * are defined.
 */
public class SecretsSupplicantSequence extends SequenceClass {
    /**
     * This is a null Supplier rather than one returning null, so a backward walk must test the
     * reference itself before calling get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.LISTENER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.SECRETSSUPPLICANT is read as this method reference is made, so it must be
     * non-null first.
     */
    public SecretsSupplicantSequence() {
        super("secretsSupplicantSequence", 9, BeyonderClassInit.SECRETSSUPPLICANT::get, "Secrets Supplicant", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
