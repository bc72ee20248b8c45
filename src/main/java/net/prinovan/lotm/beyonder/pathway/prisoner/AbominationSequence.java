/*
 * Sets up the Abomination step of the PRISONER pathway at number 1, between Ancient Bane at 2 and
 * Chained at 0, the final step.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class AbominationSequence extends SequenceClass {
    /**
     * Wrapping the SequenceInit reads in lambdas defers them to get(), so ANCIENT_BANE and CHAINED
     * need not be set when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ANCIENT_BANE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CHAINED;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public AbominationSequence() {
        super("abominationSequence", 1, BeyonderClassInit.PRISONER::get, "Abomination",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
