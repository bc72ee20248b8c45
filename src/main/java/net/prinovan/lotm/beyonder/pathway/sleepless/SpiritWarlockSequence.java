package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Sleepless pathway, reached from Soul Assurer (sequence 6). Next comes
 * Nightwatcher, at sequence 4. No acting entries and no ritual are defined.
 */
public class SpiritWarlockSequence extends SequenceClass {
    /**
     * A lambda defers reading SequenceInit's fields until get is called, not while this class
     * loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SOUL_ASSURER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.NIGHTWATCHER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SpiritWarlockSequence() {
        // The number 5 has to sit between Soul Assurer's 6 and Nightwatcher's 4.
        super("spiritWarlockSequence", 5, BeyonderClassInit.SLEEPLESS::get, "Spirit Warlock", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
