package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Monster pathway, reached from Misfortune Mage (sequence 4). Next comes
 * Soothsayer, at sequence 2. No acting entries and no ritual are defined.
 */
public class ChaoswalkerSequence extends SequenceClass {
    /**
     * These are lambdas, so SequenceInit.MISFORTUNE_MAGE and SOOTHSAYER are read at each get()
     * rather than captured while this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MISFORTUNE_MAGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SOOTHSAYER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MONSTER is null-checked at construction by the method reference; only get() is deferred.
     */
    public ChaoswalkerSequence() {
        super("chaoswalkerSequence", 3, BeyonderClassInit.MONSTER::get, "Chaoswalker", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
