package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Assassin pathway, reached from Demoness Of Unaging (sequence 3). Next comes
 * Demoness Of Apocalypse, at sequence 1. No acting entries and no ritual are defined.
 */
public class DemonessOfCatastropheSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMONESS_OF_UNAGING;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMONESS_OF_APOCALYPSE;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonessOfCatastropheSequence() {
        super("demonessOfCatastropheSequence", 2, BeyonderClassInit.ASSASSIN::get, "Demoness Of Catastrophe", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
