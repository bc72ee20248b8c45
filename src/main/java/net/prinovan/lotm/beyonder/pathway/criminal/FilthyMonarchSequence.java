package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Criminal pathway, reached from Bloody Archduke (sequence 2). Next comes
 * Abyss, at sequence 0. No acting entries and no ritual are defined.
 */
public class FilthyMonarchSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BLOODY_ARCHDUKE;
    /**
     * ABYSS is read at get() time. Before SequenceInit assigns it, the unassigned reference field
     * yields null.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ABYSS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public FilthyMonarchSequence() {
        // 1 lies one above Abyss's 0 and one below Bloody Archduke's 2.
        super("filthyMonarchSequence", 1, BeyonderClassInit.CRIMINAL::get, "Filthy Monarch", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
