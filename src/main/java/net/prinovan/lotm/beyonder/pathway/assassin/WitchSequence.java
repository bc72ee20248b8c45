package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Assassin pathway, reached from Instigator (sequence 8). Next comes Demoness
 * Of Pleasure, at sequence 6. No acting entries and no ritual are defined.
 */
public class WitchSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.INSTIGATOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMONESS_OF_PLEASURE;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WitchSequence() {
        super("witchSequence", 7, BeyonderClassInit.ASSASSIN::get, "Witch", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
