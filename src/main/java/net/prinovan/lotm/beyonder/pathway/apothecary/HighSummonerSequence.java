/*
 * Defines the Apothecary pathway's sequence 3, High Summoner, linked back to Shaman King and
 * forward to Life Giver, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class HighSummonerSequence extends SequenceClass {
    /**
     * Kept as suppliers so the SequenceInit constants are resolved only when the links are
     * followed, not while the registered sequences are still being built.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SHAMAN_KING;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.LIFE_GIVER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HighSummonerSequence() {
        super("highSummonerSequence", 3, BeyonderClassInit.APOTHECARY::get, "High Summoner", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
