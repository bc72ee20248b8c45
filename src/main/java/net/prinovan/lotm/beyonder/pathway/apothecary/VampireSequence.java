/*
 * Defines the Apothecary pathway's sequence 7, Vampire, linked back to Beast Tamer and forward to
 * Potions Professor, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class VampireSequence extends SequenceClass {
    /**
     * Suppliers rather than direct references, so SequenceInit's fields are read only when the
     * chain is followed, after registration has filled them in.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BEAST_TAMER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.POTIONS_PROFESSOR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public VampireSequence() {
        super("vampireSequence", 7, BeyonderClassInit.APOTHECARY::get, "Vampire", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
