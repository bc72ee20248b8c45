package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Sleepless pathway, reached from Nightwatcher (sequence 4). Next comes
 * Servant Of Concealment, at sequence 2. No acting entries and no ritual are defined.
 */
public class HorrorBishopSequence extends SequenceClass {
    /**
     * A lambda defers reading SequenceInit's fields until get is called, not while this class
     * loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.NIGHTWATCHER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SERVANT_OF_CONCEALMENT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HorrorBishopSequence() {
        // The number 3 has to stay between Nightwatcher's 4 and Servant Of Concealment's 2, with
        // the pathway supplied lazily too.
        super("horrorBishopSequence", 3, BeyonderClassInit.SLEEPLESS::get, "Horror Bishop", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
