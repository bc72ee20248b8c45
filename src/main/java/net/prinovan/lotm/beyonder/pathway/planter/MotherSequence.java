/*
 * Sets up the Mother step of the PLANTER pathway at number 0, the last in the chain, coming after
 * Naturewalker at 1.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class MotherSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.NATUREWALKER;
    /**
     * Null since no step follows 0 in this pathway; unlike the lambdas on the other steps, there
     * is nothing to call, and get() on it would throw a NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public MotherSequence() {
        super("motherSequence", 0, BeyonderClassInit.PLANTER::get, "Mother",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
