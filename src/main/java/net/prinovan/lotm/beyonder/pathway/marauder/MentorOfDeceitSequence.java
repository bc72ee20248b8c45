package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Marauder pathway, reached from Parasite (sequence 4). Next comes Trojan
 * Horse Of Destiny, at sequence 2. No acting entries and no ritual are defined.
 */
public class MentorOfDeceitSequence extends SequenceClass {
    /**
     * Parasite and Trojan Horse Of Destiny both link back here. Reading them on get() keeps each
     * two-way link resolvable.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PARASITE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TROJAN_HORSE_OF_DESTINY;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MARAUDER is checked for null at this call; get() is deferred until the supplier is used.
     */
    public MentorOfDeceitSequence() {
        super("mentorOfDeceitSequence", 3, BeyonderClassInit.MARAUDER::get, "Mentor Of Deceit", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
