package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Secrets Supplicant pathway, reached from Profane Presbyter (sequence 2).
 * Next comes Hanged Man, at sequence 0. No acting entries and no ritual are defined.
 */
public class DarkAngelSequence extends SequenceClass {
    /**
     * SequenceInit.PROFANE_PRESBYTER and HANGED_MAN are fetched lazily on get(), so neither must
     * be assigned while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PROFANE_PRESBYTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HANGED_MAN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.SECRETSSUPPLICANT is read immediately, so it must already be non-null or
     * this throws.
     */
    public DarkAngelSequence() {
        super("darkAngelSequence", 1, BeyonderClassInit.SECRETSSUPPLICANT::get, "Dark Angel", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
