package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Assassin pathway, reached from Demoness Of Pleasure (sequence 6). Next
 * comes Demoness Of Despair, at sequence 4. No acting entries and no ritual are defined.
 */
public class DemonessOfAfflictionsSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMONESS_OF_PLEASURE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMONESS_OF_DESPAIR;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonessOfAfflictionsSequence() {
        super("demonessOfAfflictionsSequence", 5, BeyonderClassInit.ASSASSIN::get, "Demoness Of Afflictions", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
