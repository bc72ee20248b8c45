package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Corpse Collector pathway, reached from Corpse Collector (sequence 9). Next
 * comes Spirit Medium, at sequence 7. No acting entries and no ritual are defined.
 */
public class GravediggerSequence extends SequenceClass {
    /**
     * CORPSE_COLLECTOR is read only when get() runs, so both neighbors can refer to each other
     * through suppliers.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CORPSE_COLLECTOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SPIRIT_MEDIUM;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public GravediggerSequence() {
        // 8 is one below Corpse Collector's 9 and one above Spirit Medium's 7.
        super("gravediggerSequence", 8, BeyonderClassInit.CORPSECOLLECTOR::get, "Gravedigger", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
