package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Monster pathway, reached from Soothsayer (sequence 2). Next comes Wheel Of
 * Fortune, at sequence 0. No acting entries and no ritual are defined.
 */
public class SnakeOfMercurySequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SOOTHSAYER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WHEEL_OF_FORTUNE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SnakeOfMercurySequence() {
        // MONSTER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("snakeOfMercurySequence", 1, BeyonderClassInit.MONSTER::get, "Snake Of Mercury", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
