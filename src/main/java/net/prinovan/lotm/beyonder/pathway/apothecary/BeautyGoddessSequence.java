/*
 * Defines the Apothecary pathway's sequence 1, Beauty Goddess, linked back to Life Giver and
 * forward to Moon, with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class BeautyGoddessSequence extends SequenceClass {
    /**
     * The neighbour is looked up lazily, because a lambda reads SequenceInit's static field only
     * at call time, not while this class is loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LIFE_GIVER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MOON;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BeautyGoddessSequence() {
        super("beautyGoddessSequence", 1, BeyonderClassInit.APOTHECARY::get, "Beauty Goddess", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
