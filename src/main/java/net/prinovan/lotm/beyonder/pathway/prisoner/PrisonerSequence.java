/*
 * Sets up the Prisoner step, number 9 and the starting point of the PRISONER pathway, with nothing
 * before it and Lunatic at 8 after.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PrisonerSequence extends SequenceClass {
    /**
     * Null because no step comes before 9; there is no supplier here, so get() on it would throw a
     * NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.LUNATIC;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public PrisonerSequence() {
        super("prisonerSequence", 9, BeyonderClassInit.PRISONER::get, "Prisoner",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
