/*
 * Defines the Spectator-pathway sequence numbered 3, between Manipulator before it and Discerner
 * after it, and hands empty acting maps to SequenceClass.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Dream Weaver (Seq 3). No acting entries are registered.
 */
public class DreamWeaverSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MANIPULATOR;
    /**
     * Wrapping the lookups in lambdas keeps both references lazy, so MANIPULATOR and DISCERNER are
     * read from SequenceInit only when a caller asks for them.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DISCERNER;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DreamWeaverSequence() {
        super("dreamWeaverSequence", 3, BeyonderClassInit.SPECTATOR::get, "Dream Weaver",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
