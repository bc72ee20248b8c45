package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Savant pathway, reached from Alchemist (sequence 4). Next comes Knowledge
 * Magister, at sequence 2. No acting entries and no ritual are defined.
 */
public class ArcaneScholarSequence extends SequenceClass {
    /**
     * SequenceInit.ALCHEMIST and KNOWLEDGE_MAGISTER are fetched lazily on get(), so either may be
     * unset while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ALCHEMIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.KNOWLEDGE_MAGISTER;
    /**
     * Map.of() is immutable; put throws, so any acting entries would require a new map.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ArcaneScholarSequence() {
        super("arcaneScholarSequence", 3, BeyonderClassInit.SAVANT::get, "Arcane Scholar", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
