package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Savant pathway, reached from Appraiser (sequence 7). Next comes Astronomer,
 * at sequence 5. No acting entries and no ritual are defined.
 */
public class ArtisanSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.APPRAISER and ASTRONOMER only on get(), so neither has to
     * exist while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.APPRAISER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ASTRONOMER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.SAVANT is evaluated immediately and must already be non-null.
     */
    public ArtisanSequence() {
        super("artisanSequence", 6, BeyonderClassInit.SAVANT::get, "Artisan", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
