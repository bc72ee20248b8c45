/*
 * Sets up the Naturewalker step, number 1 of the PLANTER pathway, between Desolate Matriarch at 2
 * and Mother at 0, the final step.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class NaturewalkerSequence extends SequenceClass {
    /**
     * Lambdas defer reading SequenceInit, so DESOLATE_MATRIARCH and MOTHER may still be unset when
     * this class initialises without breaking the link.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DESOLATE_MATRIARCH;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MOTHER;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public NaturewalkerSequence() {
        super("naturewalkerSequence", 1, BeyonderClassInit.PLANTER::get, "Naturewalker",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
