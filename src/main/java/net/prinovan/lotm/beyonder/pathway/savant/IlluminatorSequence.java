package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Savant pathway, reached from Knowledge Magister (sequence 2). Next comes
 * Paragon, at sequence 0. No acting entries and no ritual are defined.
 */
public class IlluminatorSequence extends SequenceClass {
    /**
     * Deferred: SequenceInit.KNOWLEDGE_MAGISTER and PARAGON are read on get(), not at class load,
     * so both may still be unassigned.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.KNOWLEDGE_MAGISTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PARAGON;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SAVANT, unlike those, is read as this method reference is made; if null, this throws.
     */
    public IlluminatorSequence() {
        super("illuminatorSequence", 1, BeyonderClassInit.SAVANT::get, "Illuminator", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
