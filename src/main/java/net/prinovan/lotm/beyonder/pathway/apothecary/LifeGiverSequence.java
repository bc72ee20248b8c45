/*
 * Defines the Apothecary pathway's sequence 2, Life Giver, linked back to High Summoner and
 * forward to Beauty Goddess, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class LifeGiverSequence extends SequenceClass {
    /**
     * Lambdas defer reading the SequenceInit fields until the chain is walked, so the order in
     * which the sequences are constructed does not matter.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HIGH_SUMMONER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BEAUTY_GODDESS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public LifeGiverSequence() {
        super("lifeGiverSequence", 2, BeyonderClassInit.APOTHECARY::get, "Life Giver", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
