package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Corpse Collector pathway, reached from Spirit Medium (sequence 7). Next
 * comes Gatekeeper, at sequence 5. No acting entries and no ritual are defined.
 */
public class SpiritGuideSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SPIRIT_MEDIUM;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.GATEKEEPER;
    /**
     * This static map is shared by every SpiritGuideSequence object. Map.of() is immutable, so no
     * caller can modify it.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SpiritGuideSequence() {
        // CORPSECOLLECTOR must be non-null here. The method reference checks it now and defers
        // get().
        super("spiritGuideSequence", 6, BeyonderClassInit.CORPSECOLLECTOR::get, "Spirit Guide", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
