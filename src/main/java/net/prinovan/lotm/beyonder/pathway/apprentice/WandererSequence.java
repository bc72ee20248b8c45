/*
 * Registers the Wanderer sequence of the apprentice pathway between Secrets Sorcerer and
 * Planeswalker, with no acting entries and no ritual.
 */
package net.prinovan.lotm.beyonder.pathway.apprentice;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class WandererSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SECRETS_SORCERER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PLANESWALKER;

    /**
     * Both acting maps are empty and immutable, so there is no action id for this sequence to
     * trigger.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WandererSequence(){
        super("wandererSequence", 3, BeyonderClassInit.APPRENTICE::get, "Wanderer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);

    }
}
