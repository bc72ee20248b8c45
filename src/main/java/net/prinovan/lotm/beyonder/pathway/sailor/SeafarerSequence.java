package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Sailor pathway, reached from Folk Of Rage (sequence 8). Next comes Wind
 * Blessed, at sequence 6. No acting entries and no ritual are defined.
 */
public class SeafarerSequence extends SequenceClass {
    /**
     * SequenceInit.FOLK_OF_RAGE is looked up lazily on get(), so it may still be unset while this
     * class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.FOLK_OF_RAGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WIND_BLESSED;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SeafarerSequence() {
        // SAILOR, by contrast, is read now; if it is null, this constructor throws.
        super("seafarerSequence", 7, BeyonderClassInit.SAILOR::get, "Seafarer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
