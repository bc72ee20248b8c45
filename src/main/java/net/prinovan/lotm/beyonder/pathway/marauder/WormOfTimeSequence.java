package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Marauder pathway, reached from Trojan Horse Of Destiny (sequence 2). Next
 * comes Error, at sequence 0. No acting entries and no ritual are defined.
 */
public class WormOfTimeSequence extends SequenceClass {
    /**
     * Trojan Horse Of Destiny and Error both point back to Worm Of Time, so these neighbours are
     * read lazily through get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.TROJAN_HORSE_OF_DESTINY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ERROR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MARAUDER is checked at once by the method reference; only get() is deferred.
     */
    public WormOfTimeSequence() {
        super("wormOfTimeSequence", 1, BeyonderClassInit.MARAUDER::get, "Worm Of Time", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
