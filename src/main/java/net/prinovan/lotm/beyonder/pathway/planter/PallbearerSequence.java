/*
 * Sets up the Pallbearer step of the PLANTER pathway at number 3, reached from Classical Alchemist
 * at 4 and leading to Desolate Matriarch at 2.
 */
package net.prinovan.lotm.beyonder.pathway.planter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PallbearerSequence extends SequenceClass {
    /**
     * Before is Classical Alchemist at 4 and after is Desolate Matriarch at 2, matching the
     * pattern that before points up one number and after down one.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CLASSICAL_ALCHEMIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DESOLATE_MATRIARCH;
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );
    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public PallbearerSequence() {
        super("pallbearerSequence", 3, BeyonderClassInit.PLANTER::get, "Pallbearer",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
