package net.prinovan.lotm.beyonder.pathway.corpsecollector;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Corpse Collector pathway, reached from Gravedigger (sequence 8). Next comes
 * Spirit Guide, at sequence 6. No acting entries and no ritual are defined.
 */
public class SpiritMediumSequence extends SequenceClass {
    /**
     * GRAVEDIGGER is looked up lazily through the lambda, so this field can be initialized before
     * that one exists.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.GRAVEDIGGER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SPIRIT_GUIDE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SpiritMediumSequence() {
        // 7 stays one below Gravedigger's 8 and one above Spirit Guide's 6.
        super("spiritMediumSequence", 7, BeyonderClassInit.CORPSECOLLECTOR::get, "Spirit Medium", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
