/*
 * Sets up the Chained step of the PRISONER pathway at number 0, the last one, following
 * Abomination at 1 with nothing after it.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ChainedSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ABOMINATION;
    /**
     * Null since no step follows 0; unlike the lambda links on the other steps there is no
     * supplier, so get() on it would throw a NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public ChainedSequence() {
        super("chainedSequence", 0, BeyonderClassInit.PRISONER::get, "Chained",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
