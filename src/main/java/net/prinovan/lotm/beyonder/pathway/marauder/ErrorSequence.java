package net.prinovan.lotm.beyonder.pathway.marauder;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 0 of the Marauder pathway, reached from Worm Of Time (sequence 1). Last link of the
 * chain; sequenceAfter is null because nothing follows Error. No acting entries and no ritual
 * are defined.
 */
public class ErrorSequence extends SequenceClass {
    /**
     * Worm Of Time names Error as its next link, so this back reference is read lazily through
     * get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WORM_OF_TIME;
    /**
     * This null field throws NullPointerException on get(), so check the field itself before
     * calling it.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ErrorSequence() {
        super("errorSequence", 0, BeyonderClassInit.MARAUDER::get, "Error", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
