package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Savant pathway, reached from Astronomer (sequence 5). Next comes Arcane
 * Scholar, at sequence 3. No acting entries and no ritual are defined.
 */
public class AlchemistSequence extends SequenceClass {
    /**
     * SequenceInit.ASTRONOMER and ARCANE_SCHOLAR are read only on get(), so neither needs to be
     * assigned while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ASTRONOMER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ARCANE_SCHOLAR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.SAVANT is read right away, so it must already be non-null or this throws.
     */
    public AlchemistSequence() {
        super("alchemistSequence", 4, BeyonderClassInit.SAVANT::get, "Alchemist", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
