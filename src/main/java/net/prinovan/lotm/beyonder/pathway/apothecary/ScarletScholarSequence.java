/*
 * Defines the Apothecary pathway's sequence 5, Scarlet Scholar, linked back to Potions Professor
 * and forward to Shaman King, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ScarletScholarSequence extends SequenceClass {
    /**
     * Wrapped in lambdas so each neighbouring SequenceInit constant is fetched only when called,
     * which lets sequences refer to each other in both directions.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.POTIONS_PROFESSOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SHAMAN_KING;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ScarletScholarSequence() {
        super("scarletScholarSequence", 5, BeyonderClassInit.APOTHECARY::get, "Scarlet Scholar", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
