package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Seer pathway, reached from Faceless (sequence 6). Next comes Bizarro
 * Sorcerer, at sequence 4. No acting entries and no ritual are defined.
 */
public class MarionettestSequence extends SequenceClass {
    /**
     * The neighbours are read lazily through suppliers, so SequenceInit is looked up only on get.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.FACELESS;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BIZARRO_SORCERER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MarionettestSequence() {
        // The number 5 has to stay between Faceless's 6 and Bizarro Sorcerer's 4, or the chain
        // goes out of order.
        super("marionettestSequence", 5, BeyonderClassInit.SEER::get, "Marionettest", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
