/*
 * Defines sequence 1 of the APPRENTICE pathway, linking Planeswalker before it to Door after it.
 * Its digestion and immersion maps are empty and no ritual is passed, so it contributes only its
 * place in the chain.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class KeyOfStarsSequence extends SequenceClass {

    /**
     * The lambdas read SequenceInit lazily, so sequences that refer to each other resolve only
     * when called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PLANESWALKER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DOOR;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public KeyOfStarsSequence() {
        super("keyOfStarsSequence", 1, BeyonderClassInit.APPRENTICE::get, "Key Of Stars", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
