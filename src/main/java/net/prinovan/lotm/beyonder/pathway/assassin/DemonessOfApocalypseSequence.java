package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Assassin pathway, reached from Demoness Of Catastrophe (sequence 2). Next
 * comes Demoness, at sequence 0. No acting entries and no ritual are defined.
 */
public class DemonessOfApocalypseSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DEMONESS_OF_CATASTROPHE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMONESS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonessOfApocalypseSequence() {
        // ASSASSIN::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("demonessOfApocalypseSequence", 1, BeyonderClassInit.ASSASSIN::get, "Demoness Of Apocalypse", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
