package net.prinovan.lotm.beyonder.pathway.assassin;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Assassin pathway, reached from Assassin (sequence 9). Next comes Witch, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class InstigatorSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ASSASSIN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WITCH;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public InstigatorSequence() {
        // ASSASSIN::get calls get() only when the pathway is asked for, not while this sequence is
        // built.
        super("instigatorSequence", 8, BeyonderClassInit.ASSASSIN::get, "Instigator", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
