package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Monster pathway, reached from Lucky One (sequence 7). Next comes Winner, at
 * sequence 5. No acting entries and no ritual are defined.
 */
public class CalamityPriestSequence extends SequenceClass {
    /**
     * Lucky One names Calamity Priest as its next link. The lambdas read SequenceInit only on
     * get(), so that two-way link resolves.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LUCKY_ONE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WINNER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * MONSTER must be non-null when this runs; its get() is called later.
     */
    public CalamityPriestSequence() {
        super("calamityPriestSequence", 6, BeyonderClassInit.MONSTER::get, "Calamity Priest", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
