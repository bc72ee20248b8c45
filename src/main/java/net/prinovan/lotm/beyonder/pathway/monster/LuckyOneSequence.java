package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Monster pathway, reached from Robot (sequence 8). Next comes Calamity
 * Priest, at sequence 6. No acting entries and no ritual are defined.
 */
public class LuckyOneSequence extends SequenceClass {
    /**
     * Calamity Priest points back to Lucky One, so both neighbours are read through get() instead
     * of at class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ROBOT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CALAMITY_PRIEST;
    /**
     * Map.of() cannot be modified; put throws UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public LuckyOneSequence() {
        super("luckyOneSequence", 7, BeyonderClassInit.MONSTER::get, "Lucky One", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
