package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Sleepless pathway, reached from Servant Of Concealment (sequence 2). Next
 * comes Darkness, at sequence 0. No acting entries and no ritual are defined.
 */
public class KnightOfMisfortuneSequence extends SequenceClass {
    /**
     * Suppliers defer the lookup of SequenceInit's fields until get is called, so the loading
     * order does not matter here.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SERVANT_OF_CONCEALMENT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DARKNESS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public KnightOfMisfortuneSequence() {
        // The number 1 has to sit between Servant Of Concealment's 2 and Darkness's 0.
        super("knightOfMisfortuneSequence", 1, BeyonderClassInit.SLEEPLESS::get, "Knight Of Misfortune", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
