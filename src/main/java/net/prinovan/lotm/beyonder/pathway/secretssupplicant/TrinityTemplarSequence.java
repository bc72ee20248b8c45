package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Secrets Supplicant pathway, reached from Black Night (sequence 4). Next
 * comes Profane Presbyter, at sequence 2. No acting entries and no ritual are defined.
 */
public class TrinityTemplarSequence extends SequenceClass {
    /**
     * Deferred: SequenceInit.BLACK_NIGHT and PROFANE_PRESBYTER are read on get(), not at class
     * load, so either may still be unset.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BLACK_NIGHT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PROFANE_PRESBYTER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SECRETSSUPPLICANT, by contrast, is read as this method reference is made; if null, this
     * constructor throws.
     */
    public TrinityTemplarSequence() {
        super("trinityTemplarSequence", 3, BeyonderClassInit.SECRETSSUPPLICANT::get, "Trinity Templar", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
