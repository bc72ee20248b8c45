package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Criminal pathway, reached from Filthy Monarch (sequence 1). Last link of
 * the chain; sequenceAfter is null because nothing follows Abyss. No acting entries and no
 * ritual are defined.
 */
public class AbyssSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.FILTHY_MONARCH;
    /**
     * This is a null Supplier rather than one yielding null. Any get() on it without a prior null
     * check throws NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public AbyssSequence() {
        // 0 is the end of the numbering, one below Filthy Monarch's 1.
        super("abyssSequence", 0, BeyonderClassInit.CRIMINAL::get, "Abyss", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
