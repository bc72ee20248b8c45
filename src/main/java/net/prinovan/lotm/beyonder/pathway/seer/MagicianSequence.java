package net.prinovan.lotm.beyonder.pathway.seer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Seer pathway, reached from Clown (sequence 8). Next comes Faceless, at
 * sequence 6. No acting entries and no ritual are defined.
 */
public class MagicianSequence extends SequenceClass {
    /**
     * Suppliers defer the lookup of SequenceInit's fields until get is called, not class loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CLOWN;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FACELESS;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MagicianSequence() {
        // The number 7 has to sit between Clown's 8 and Faceless's 6; the pathway is supplied
        // lazily as well.
        super("magicianSequence", 7, BeyonderClassInit.SEER::get, "Magician", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
