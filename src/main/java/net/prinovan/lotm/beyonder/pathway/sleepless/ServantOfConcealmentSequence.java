package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Sleepless pathway, reached from Horror Bishop (sequence 3). Next comes
 * Knight Of Misfortune, at sequence 1. No acting entries and no ritual are defined.
 */
public class ServantOfConcealmentSequence extends SequenceClass {
    /**
     * Suppliers defer the lookup of SequenceInit's fields until get is called, not class loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HORROR_BISHOP;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.KNIGHT_OF_MISFORTUNE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ServantOfConcealmentSequence() {
        // The number 2 has to sit between Horror Bishop's 3 and Knight Of Misfortune's 1, or the
        // chain runs out of order.
        super("servantOfConcealmentSequence", 2, BeyonderClassInit.SLEEPLESS::get, "Servant Of Concealment", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
