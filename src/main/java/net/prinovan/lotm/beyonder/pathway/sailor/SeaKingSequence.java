package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Sailor pathway, reached from Cataclysmic Interrer (sequence 4). Next comes
 * Calamity, at sequence 2. No acting entries and no ritual are defined.
 */
public class SeaKingSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit only when get() runs, so CALAMITY may still be unassigned
     * while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CATACLYSMIC_INTERRER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CALAMITY;
    /**
     * Map.of() is immutable; calling put throws, so acting entries need a new map here.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SeaKingSequence() {
        super("seaKingSequence", 3, BeyonderClassInit.SAILOR::get, "Sea King", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
