package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Savant pathway, reached from Savant (sequence 9). Next comes Appraiser, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class ArcheologistSequence extends SequenceClass {
    /**
     * SequenceInit.SAVANT is read only when get() runs, so it may still be unassigned while this
     * class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SAVANT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.APPRAISER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SAVANT, by contrast, is read as this method reference is made; null there throws.
     */
    public ArcheologistSequence() {
        super("archeologistSequence", 8, BeyonderClassInit.SAVANT::get, "Archeologist", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
