package net.prinovan.lotm.beyonder.pathway.savant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Savant pathway, reached from Arcane Scholar (sequence 3). Next comes
 * Illuminator, at sequence 1. No acting entries and no ritual are defined.
 */
public class KnowledgeMagisterSequence extends SequenceClass {
    /**
     * SequenceInit.ARCANE_SCHOLAR and ILLUMINATOR are read only when get() is called, so neither
     * needs to exist while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ARCANE_SCHOLAR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ILLUMINATOR;
    /**
     * Map.of() is immutable; put throws, so entries need a new map.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public KnowledgeMagisterSequence() {
        super("knowledgeMagisterSequence", 2, BeyonderClassInit.SAVANT::get, "Knowledge Magister", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
