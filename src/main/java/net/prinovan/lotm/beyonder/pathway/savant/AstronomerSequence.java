package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Savant pathway, reached from Artisan (sequence 6). Next comes Alchemist, at
 * sequence 4. No acting entries and no ritual are defined.
 */
public class AstronomerSequence extends SequenceClass {
    /**
     * SequenceInit.ARTISAN is looked up only when get() runs, so it may be unset while this class
     * initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ARTISAN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ALCHEMIST;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Numbers fall by one along the chain: 5 sits between 6 before and 4 after.
     */
    public AstronomerSequence() {
        super("astronomerSequence", 5, BeyonderClassInit.SAVANT::get, "Astronomer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
