/*
 * Defines the Apothecary pathway's sequence 6, Potions Professor, linked back to Vampire and
 * forward to Scarlet Scholar, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PotionsProfessorSequence extends SequenceClass {
    /**
     * Both links are suppliers, so SequenceInit's static fields are read only when a caller asks
     * for a neighbour, not while this class is being loaded.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.VAMPIRE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SCARLET_SCHOLAR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public PotionsProfessorSequence() {
        super("potionsProfessorSequence", 6, BeyonderClassInit.APOTHECARY::get, "Potions Professor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
