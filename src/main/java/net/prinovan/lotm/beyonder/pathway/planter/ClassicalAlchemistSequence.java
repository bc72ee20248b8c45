/*
 * Sets up the Classical Alchemist step, number 4 of the PLANTER pathway, linked back to Druid at 5
 * and forward to Pallbearer at 3.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ClassicalAlchemistSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DRUID;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PALLBEARER;
    /**
     * Map.ofEntries() with no arguments yields an empty, unmodifiable map, so digestion and
     * immersion acting both start with no entries here.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public ClassicalAlchemistSequence() {
        super("classicalAlchemistSequence", 4, BeyonderClassInit.PLANTER::get, "Classical Alchemist",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
