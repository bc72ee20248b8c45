/*
 * Defines the Spectator-pathway sequence numbered 7, between Telepathist before it and Hypnotist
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
 * Psychiatrist (Seq 7). No acting entries are registered.
 */
public class PsychiatristSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.TELEPATHIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HYPNOTIST;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public PsychiatristSequence() {
        // The pathway goes in as a method reference, so BeyonderClassInit.SPECTATOR is read only
        // when the reference is invoked, not while this constructor runs.
        super("psychiatristSequence", 7, BeyonderClassInit.SPECTATOR::get, "Psychiatrist",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
