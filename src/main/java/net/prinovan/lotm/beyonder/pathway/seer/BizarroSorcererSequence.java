package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Seer pathway, reached from Marionettest (sequence 5). Next comes Scholar Of
 * Yore, at sequence 3. No acting entries and no ritual are defined.
 */
public class BizarroSorcererSequence extends SequenceClass {
    /**
     * A lambda defers reading SequenceInit until get is called, so the order in which these
     * classes load does not matter here.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MARIONETTEST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SCHOLAR_OF_YORE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BizarroSorcererSequence() {
        // The number 4 has to stay between Marionettest's 5 and Scholar Of Yore's 3, or the chain
        // runs out of order.
        super("bizarroSorcererSequence", 4, BeyonderClassInit.SEER::get, "Bizarro Sorcerer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
