/*
 * Defines sequence 0, the last of the Spectator pathway: Author comes before it, no sequence
 * follows it, and its acting maps are empty.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Visionary (Seq 0). No acting entries are registered.
 */
public class VisionarySequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.AUTHOR;
    /**
     * Unlike every other Spectator sequence, this one passes null for the sequence after, since
     * nothing follows number 0.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public VisionarySequence() {
        super("visionarySequence", 0, BeyonderClassInit.SPECTATOR::get, "Visionary",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
