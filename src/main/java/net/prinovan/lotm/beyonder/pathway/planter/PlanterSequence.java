/*
 * Sets up the Planter step, number 9 and the entry step of the PLANTER pathway, with no step
 * before it and Doctor at 8 next.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PlanterSequence extends SequenceClass {
    /**
     * Null because nothing precedes 9; unlike the lambda links there is no supplier here, so get()
     * on it would throw a NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DOCTOR;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public PlanterSequence() {
        super("planterSequence", 9, BeyonderClassInit.PLANTER::get, "Planter",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
