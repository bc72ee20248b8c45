package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Sailor pathway, reached from Seafarer (sequence 7). Next comes Ocean
 * Songster, at sequence 5. No acting entries and no ritual are defined.
 */
public class WindBlessedSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.SEAFARER and OCEAN_SONGSTER only when get() runs, so both may
     * be unset while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SEAFARER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.OCEAN_SONGSTER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SAILOR, unlike those, is read as this method reference is made; null throws here.
     */
    public WindBlessedSequence() {
        super("windBlessedSequence", 6, BeyonderClassInit.SAILOR::get, "Wind Blessed", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
