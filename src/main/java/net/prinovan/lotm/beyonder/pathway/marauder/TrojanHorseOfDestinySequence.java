package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Marauder pathway, reached from Mentor Of Deceit (sequence 3). Next comes
 * Worm Of Time, at sequence 1. No acting entries and no ritual are defined.
 */
public class TrojanHorseOfDestinySequence extends SequenceClass {
    /**
     * Mentor Of Deceit and Worm Of Time both name this class as a neighbour. Reading them only on
     * get() lets each two-way link resolve.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MENTOR_OF_DECEIT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WORM_OF_TIME;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 2 sits between Mentor Of Deceit's 3 and Worm Of Time's 1.
     */
    public TrojanHorseOfDestinySequence() {
        super("trojanHorseOfDestinySequence", 2, BeyonderClassInit.MARAUDER::get, "Trojan Horse Of Destiny", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
