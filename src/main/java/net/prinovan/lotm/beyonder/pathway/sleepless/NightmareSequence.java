package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Sleepless pathway, reached from Midnight Poet (sequence 8). Next comes Soul
 * Assurer, at sequence 6. No acting entries and no ritual are defined.
 */
public class NightmareSequence extends SequenceClass {
    /**
     * The neighbours are read lazily through suppliers, so SequenceInit is looked up only when get
     * is called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MIDNIGHT_POET;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SOUL_ASSURER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public NightmareSequence() {
        // The number 7 has to sit between Midnight Poet's 8 and Soul Assurer's 6.
        super("nightmareSequence", 7, BeyonderClassInit.SLEEPLESS::get, "Nightmare", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
