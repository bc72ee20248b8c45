package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Sailor pathway, reached from Ocean Songster (sequence 5). Next comes Sea
 * King, at sequence 3. No acting entries and no ritual are defined.
 */
public class CataclysmicInterrerSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.OCEAN_SONGSTER and SEA_KING only when get() runs, so either
     * field may still be unset while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.OCEAN_SONGSTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SEA_KING;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public CataclysmicInterrerSequence() {
        // SAILOR, by contrast, is read as this method reference is made; if null, this constructor
        // throws.
        super("cataclysmicInterrerSequence", 4, BeyonderClassInit.SAILOR::get, "Cataclysmic Interrer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
