/*
 * Declares the Desolate Matriarch step of the PLANTER pathway at number 2, between Pallbearer at 3
 * and Naturewalker at 1.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class DesolateMatriarchSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PALLBEARER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.NATUREWALKER;
    /**
     * With no entries passed, Map.ofEntries() returns an empty map that cannot be modified, so
     * this step has no digestion or immersion acting at all.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public DesolateMatriarchSequence() {
        super("desolateMatriarchSequence", 2, BeyonderClassInit.PLANTER::get, "Desolate Matriarch",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
