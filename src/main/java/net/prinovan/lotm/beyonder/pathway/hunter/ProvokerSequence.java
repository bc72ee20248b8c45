package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Hunter pathway, reached from Hunter (sequence 9). Next comes Pyromaniac, at
 * sequence 7. No acting entries and no ritual are defined.
 */
public class ProvokerSequence extends SequenceClass {
    /**
     * Lambdas defer the lookup to get(). Pyromaniac points back here, so neither of the pair could
     * read the other directly at construction.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HUNTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PYROMANIAC;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * BeyonderClassInit.HUNTER is null-checked at this call; only its get() is deferred.
     */
    public ProvokerSequence() {
        super("provokerSequence", 8, BeyonderClassInit.HUNTER::get, "Provoker", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
