/*
 * Defines the Spectator-pathway sequence numbered 1, linked to Discerner as the sequence before
 * and Visionary as the one after, and hands empty acting maps to SequenceClass.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Author (Seq 1). No acting entries are registered.
 */
public class AuthorSequence extends SequenceClass {

    /**
     * Each lambda reads its SequenceInit field only when called, so DISCERNER and VISIONARY may
     * still be unset while this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DISCERNER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.VISIONARY;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public AuthorSequence() {
        super("authorSequence", 1, BeyonderClassInit.SPECTATOR::get, "Author",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
