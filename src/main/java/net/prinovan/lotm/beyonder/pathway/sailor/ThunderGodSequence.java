package net.prinovan.lotm.beyonder.pathway.sailor;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Sailor pathway, reached from Calamity (sequence 2). Next comes Tyrant, at
 * sequence 0. No acting entries and no ritual are defined.
 */
public class ThunderGodSequence extends SequenceClass {
    /**
     * Deferred reads: SequenceInit.CALAMITY and TYRANT are fetched on get(), not at class load, so
     * neither must exist yet.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CALAMITY;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TYRANT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Numbers fall by one along the chain: 1 sits between 2 before and 0 after.
     */
    public ThunderGodSequence() {
        super("thunderGodSequence", 1, BeyonderClassInit.SAILOR::get, "Thunder God", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
