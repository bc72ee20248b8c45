package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Lawyer pathway, reached from Prince Of Abolition (sequence 1). Last link of
 * the chain; sequenceAfter is null because nothing follows Black Emperor. No acting entries and
 * no ritual are defined.
 */
public class BlackEmperorSequence extends SequenceClass {
    /**
     * Prince Of Abolition names Black Emperor as its next link, so this back link stays lazy.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PRINCE_OF_ABOLITION;
    /**
     * This is a null supplier, not a supplier returning null. Code that calls get() here gets
     * NullPointerException.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public BlackEmperorSequence() {
        super("blackEmperorSequence", 0, BeyonderClassInit.LAWYER::get, "Black Emperor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
