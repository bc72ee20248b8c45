package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Sailor pathway, reached from Wind Blessed (sequence 6). Next comes
 * Cataclysmic Interrer, at sequence 4. No acting entries and no ritual are defined.
 */
public class OceanSongsterSequence extends SequenceClass {
    /**
     * Deferred: SequenceInit.WIND_BLESSED and CATACLYSMIC_INTERRER are read on get(), not at class
     * load, so neither has to exist yet.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WIND_BLESSED;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CATACLYSMIC_INTERRER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Sequence numbers fall by one along the chain: 5 sits between 6 before and 4 after.
     */
    public OceanSongsterSequence() {
        super("oceanSongsterSequence", 5, BeyonderClassInit.SAILOR::get, "Ocean Songster", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
