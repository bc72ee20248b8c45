package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Monster pathway, reached from Chaoswalker (sequence 3). Next comes Snake Of
 * Mercury, at sequence 1. No acting entries and no ritual are defined.
 */
public class SoothsayerSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CHAOSWALKER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SNAKE_OF_MERCURY;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SoothsayerSequence() {
        // MONSTER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("soothsayerSequence", 2, BeyonderClassInit.MONSTER::get, "Soothsayer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
