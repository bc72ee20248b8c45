package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Secrets Supplicant pathway, reached from Trinity Templar (sequence 3). Next
 * comes Dark Angel, at sequence 1. No acting entries and no ritual are defined.
 */
public class ProfanePresbyterSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.TRINITY_TEMPLAR and DARK_ANGEL only when get() is called, so
     * neither has to exist while this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.TRINITY_TEMPLAR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DARK_ANGEL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Numbers fall by one along the chain: 2 sits between 3 before and 1 after.
     */
    public ProfanePresbyterSequence() {
        super("profanePresbyterSequence", 2, BeyonderClassInit.SECRETSSUPPLICANT::get, "Profane Presbyter", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
