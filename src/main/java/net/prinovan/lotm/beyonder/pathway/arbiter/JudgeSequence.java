package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Arbiter pathway, reached from Interrogator (sequence 7). Next comes
 * Disciplinary Paladin, at sequence 5. No acting entries and no ritual are defined.
 */
public class JudgeSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.INTERROGATOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DISCIPLINARY_PALADIN;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public JudgeSequence() {
        super("judgeSequence", 6, BeyonderClassInit.ARBITER::get, "Judge", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
