/*
 * Sets up the Biologist step of the PLANTER pathway at number 6, placed after Harvest Priest and
 * before Druid, with no acting entries yet.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class BiologistSequence extends SequenceClass {
    /**
     * Each neighbour is wrapped in a lambda, so the SequenceInit field is read only when get() is
     * called and the linked sequence need not exist when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HARVEST_PRIEST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DRUID;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public BiologistSequence() {
        super("biologistSequence", 6, BeyonderClassInit.PLANTER::get, "Biologist",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
