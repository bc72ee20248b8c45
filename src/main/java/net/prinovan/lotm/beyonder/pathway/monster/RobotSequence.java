package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Monster pathway, reached from Monster (sequence 9). Next comes Lucky One,
 * at sequence 7. No acting entries and no ritual are defined.
 */
public class RobotSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MONSTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.LUCKY_ONE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public RobotSequence() {
        // MONSTER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("robotSequence", 8, BeyonderClassInit.MONSTER::get, "Robot", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
