package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Assassin pathway, reached from Witch (sequence 7). Next comes Demoness Of
 * Afflictions, at sequence 5. No acting entries and no ritual are defined.
 */
public class DemonessOfPleasureSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WITCH;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DEMONESS_OF_AFFLICTIONS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DemonessOfPleasureSequence() {
        // ASSASSIN::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("demonessOfPleasureSequence", 6, BeyonderClassInit.ASSASSIN::get, "Demoness Of Pleasure", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
