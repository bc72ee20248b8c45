/*
 * Defines sequence 0 of the APPRENTICE pathway, reached from Key of Stars. It has a null
 * next-sequence supplier, empty acting maps and no ritual, so it only anchors the end of the
 * chain.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class DoorSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.KEY_OF_STARS;
    /**
     * Null rather than a Supplier, since no sequence follows this one.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DoorSequence() {
        super("doorSequence", 0, BeyonderClassInit.APPRENTICE::get, "Door", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
