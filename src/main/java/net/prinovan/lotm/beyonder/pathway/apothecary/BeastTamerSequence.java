/*
 * Defines the Apothecary pathway's sequence 8, Beast Tamer, linked back to Apothecary and forward
 * to Vampire, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class BeastTamerSequence extends SequenceClass {
    /**
     * Lambdas rather than direct references, so each SequenceInit field is read only when the link
     * is followed, after all sequences have been registered.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.APOTHECARY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.VAMPIRE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BeastTamerSequence() {
        super("beastTamerSequence", 8, BeyonderClassInit.APOTHECARY::get, "Beast Tamer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
