package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Hunter pathway, reached from Reaper (sequence 5). Next comes War Bishop, at
 * sequence 3. No acting entries and no ritual are defined.
 */
public class IronBloodedKnightSequence extends SequenceClass {
    /**
     * REAPER is read only when get() runs, so Reaper need not be assigned when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.REAPER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WAR_BISHOP;
    /**
     * WAR_BISHOP is likewise read only when get() runs.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public IronBloodedKnightSequence() {
        // 4 lies between Reaper's 5 and War Bishop's 3.
        super("ironBloodedKnightSequence", 4, BeyonderClassInit.HUNTER::get, "Iron Blooded Knight", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
