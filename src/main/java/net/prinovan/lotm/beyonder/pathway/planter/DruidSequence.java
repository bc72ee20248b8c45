/*
 * Sets up the Druid step of the PLANTER pathway at number 5, sitting between Biologist at 6 and
 * Classical Alchemist at 4.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class DruidSequence extends SequenceClass {
    /**
     * The links are suppliers rather than direct values, so SequenceInit.BIOLOGIST and
     * CLASSICAL_ALCHEMIST are read only when get() is called, not when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BIOLOGIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CLASSICAL_ALCHEMIST;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public DruidSequence() {
        super("druidSequence", 5, BeyonderClassInit.PLANTER::get, "Druid",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
