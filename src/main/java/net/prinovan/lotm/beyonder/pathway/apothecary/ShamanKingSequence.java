/*
 * Defines the Apothecary pathway's sequence 4, Shaman King, linked back to Scarlet Scholar and
 * forward to High Summoner, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ShamanKingSequence extends SequenceClass {
    /**
     * The neighbours are read lazily from SequenceInit through lambdas, so two sequences that
     * refer to each other can both be constructed.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SCARLET_SCHOLAR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HIGH_SUMMONER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ShamanKingSequence() {
        super("shamanKingSequence", 4, BeyonderClassInit.APOTHECARY::get, "Shaman King", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
