/*
 * Defines the Apothecary pathway's sequence 9, the start of the chain, linked forward to Beast
 * Tamer, with empty digestion and immersion acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ApothecarySequence extends SequenceClass {
    /**
     * Null because nothing precedes sequence 9 here; each suffix supplier is a lambda that reads
     * its SequenceInit constant only when called, so that constant need not exist while this class
     * loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BEAST_TAMER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ApothecarySequence() {
        super("apothecarySequence", 9, BeyonderClassInit.APOTHECARY::get, "Apothecary", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
