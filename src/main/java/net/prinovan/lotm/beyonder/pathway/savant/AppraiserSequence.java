package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Savant pathway, reached from Archeologist (sequence 8). Next comes Artisan,
 * at sequence 6. No acting entries and no ritual are defined.
 */
public class AppraiserSequence extends SequenceClass {
    /**
     * The lambda defers reading SequenceInit.ARCHEOLOGIST until get() is called, so it may still
     * be unset at class load.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ARCHEOLOGIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ARTISAN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Numbers fall by one along the chain: 7 sits between 8 before and 6 after.
     */
    public AppraiserSequence() {
        super("appraiserSequence", 7, BeyonderClassInit.SAVANT::get, "Appraiser", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
