/*
 * Sets up the Harvest Priest step, number 7 of the PLANTER pathway, reached from Doctor at 8 and
 * leading on to Biologist at 6.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class HarvestPriestSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DOCTOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BIOLOGIST;
    /**
     * Both acting maps are empty and unmodifiable because Map.ofEntries() gets no arguments;
     * adding acting means passing Map.entry values keyed by an Integer.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public HarvestPriestSequence() {
        super("harvestPriestSequence", 7, BeyonderClassInit.PLANTER::get, "Harvest Priest",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
