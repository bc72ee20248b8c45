package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Seer pathway, reached from Magician (sequence 7). Next comes Marionettest,
 * at sequence 5. No acting entries and no ritual are defined.
 */
public class FacelessSequence extends SequenceClass {
    /**
     * Both neighbours are suppliers, so SequenceInit's fields are read only when get is called.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MAGICIAN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MARIONETTEST;
    /**
     * Map.of() gives an empty map that cannot be changed, so no entries can be added to it later.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public FacelessSequence() {
        // The number 6 has to stay between Magician's 7 and Marionettest's 5.
        super("facelessSequence", 6, BeyonderClassInit.SEER::get, "Faceless", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
