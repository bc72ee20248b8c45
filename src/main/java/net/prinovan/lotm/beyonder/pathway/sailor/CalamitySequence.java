package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Sailor pathway, reached from Sea King (sequence 3). Next comes Thunder God,
 * at sequence 1. No acting entries and no ritual are defined.
 */
public class CalamitySequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SEA_KING;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.THUNDER_GOD;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public CalamitySequence() {
        // SAILOR is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("calamitySequence", 2, BeyonderClassInit.SAILOR::get, "Calamity", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
