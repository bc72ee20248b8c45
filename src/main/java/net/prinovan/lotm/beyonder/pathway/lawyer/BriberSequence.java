package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Lawyer pathway, reached from Barbarian (sequence 8). Next comes Baron Of
 * Corruption, at sequence 6. No acting entries and no ritual are defined.
 */
public class BriberSequence extends SequenceClass {
    /**
     * Barbarian and Baron Of Corruption point back to Briber. The lambdas defer reading them until
     * get(), so neither is captured at class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BARBARIAN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BARON_OF_CORRUPTION;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 7 is one below Barbarian's 8 and one above Baron Of Corruption's 6.
     */
    public BriberSequence() {
        super("briberSequence", 7, BeyonderClassInit.LAWYER::get, "Briber", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
