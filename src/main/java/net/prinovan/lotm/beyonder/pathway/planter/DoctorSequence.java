/*
 * Sets up the Doctor step, number 8 of the PLANTER pathway, following Planter at 9 and leading to
 * Harvest Priest at 7.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class DoctorSequence extends SequenceClass {
    /**
     * Before points to the higher-numbered step and after to the lower one, so here 9 comes before
     * 8 and 7 comes after it.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PLANTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HARVEST_PRIEST;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public DoctorSequence() {
        super("doctorSequence", 8, BeyonderClassInit.PLANTER::get, "Doctor",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
