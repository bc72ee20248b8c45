package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Criminal pathway, reached from Criminal (sequence 9). Next comes Serial
 * Killer, at sequence 7. No acting entries and no ritual are defined.
 */
public class UnwingedAngelSequence extends SequenceClass {
    /**
     * This CRIMINAL is the SequenceInit field. It is a different field from the
     * BeyonderClassInit.CRIMINAL passed below.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CRIMINAL;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SERIAL_KILLER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public UnwingedAngelSequence() {
        // 8 sits one below Criminal's 9 and one above Serial Killer's 7.
        super("unwingedAngelSequence", 8, BeyonderClassInit.CRIMINAL::get, "Unwinged Angel", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
