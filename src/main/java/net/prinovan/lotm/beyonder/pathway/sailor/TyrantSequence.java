package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Sailor pathway, reached from Thunder God (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Tyrant. No acting entries and no ritual
 * are defined.
 */
public class TyrantSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.THUNDER_GOD;
    /**
     * This is a null Supplier rather than one returning null; anything stepping forward from
     * Tyrant must check the reference before calling get().
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public TyrantSequence() {
        // BeyonderClassInit.SAILOR is read immediately and must already be non-null.
        super("tyrantSequence", 0, BeyonderClassInit.SAILOR::get, "Tyrant", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
