package net.prinovan.lotm.beyonder.pathway.bard;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Bard pathway, reached from Lightseeker (sequence 2). Next comes Sun, at
 * sequence 0. No acting entries and no ritual are defined.
 */
public class WhiteAngelSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LIGHTSEEKER;
    /**
     * SequenceInit.SUN is read on each get() call and is never cached here.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SUN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WhiteAngelSequence() {
        // BARD::get checks BARD for null now. It calls get() only when the supplier is used.
        super("whiteAngelSequence", 1, BeyonderClassInit.BARD::get, "White Angel", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
