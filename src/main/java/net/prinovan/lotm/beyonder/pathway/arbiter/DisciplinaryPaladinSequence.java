package net.prinovan.lotm.beyonder.pathway.arbiter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Arbiter pathway, reached from Judge (sequence 6). Next comes Imperative
 * Mage, at sequence 4. No acting entries and no ritual are defined.
 */
public class DisciplinaryPaladinSequence extends SequenceClass {
    /**
     * Both lambdas read their SequenceInit field only when get() is called, not while this
     * constructor runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.JUDGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.IMPERATIVE_MAGE;
    /**
     * Map.of() is unmodifiable, so acting entries have to be listed here; putting them in later
     * throws.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DisciplinaryPaladinSequence() {
        super("disciplinaryPaladinSequence", 5, BeyonderClassInit.ARBITER::get, "Disciplinary Paladin", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
