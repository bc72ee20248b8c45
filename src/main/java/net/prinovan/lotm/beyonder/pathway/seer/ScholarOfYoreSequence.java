package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Seer pathway, reached from Bizarro Sorcerer (sequence 4). Next comes
 * Miracle Invoker, at sequence 2. No acting entries and no ritual are defined.
 */
public class ScholarOfYoreSequence extends SequenceClass {
    /**
     * Suppliers defer the lookup of SequenceInit's fields until get is called, so the class
     * loading order does not matter.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BIZARRO_SORCERER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MIRACLE_INVOKER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ScholarOfYoreSequence() {
        // The number 3 has to stay between Bizarro Sorcerer's 4 and Miracle Invoker's 2.
        super("scholarOfYoreSequence", 3, BeyonderClassInit.SEER::get, "Scholar Of Yore", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
