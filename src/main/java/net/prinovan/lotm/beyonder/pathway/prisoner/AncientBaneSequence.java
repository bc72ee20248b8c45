/*
 * Sets up the Ancient Bane step, number 2 of the PRISONER pathway, reached from Disciple Of
 * Silence at 3 and leading to Abomination at 1.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class AncientBaneSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DISCIPLE_OF_SILENCE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ABOMINATION;

    /**
     * An empty Map.ofEntries() call gives an unmodifiable map with no entries, so this step
     * defines no digestion or immersion acting.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries();

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries();

    public AncientBaneSequence() {
        super("ancientBaneSequence", 2, BeyonderClassInit.PRISONER::get,
                "Ancient Bane", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
