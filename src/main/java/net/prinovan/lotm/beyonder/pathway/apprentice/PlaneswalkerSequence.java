/*
 * Defines sequence 2 of the APPRENTICE pathway, between Wanderer and Key of Stars. Neither map
 * registers an acting rule and the ritual argument is null, so it holds only its number, name and
 * neighbours.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PlaneswalkerSequence extends SequenceClass {

    /**
     * Deferred through a lambda so the SequenceInit field is read at call time, not during class
     * initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WANDERER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.KEY_OF_STARS;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public PlaneswalkerSequence() {
        super("planeswalkerSequence", 2, BeyonderClassInit.APPRENTICE::get, "Planeswalker", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
