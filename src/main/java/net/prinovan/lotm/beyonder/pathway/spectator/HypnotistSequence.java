/*
 * Defines the Spectator-pathway sequence numbered 6, between Psychiatrist before it and
 * Dreamwalker after it, and hands empty acting maps to SequenceClass.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Hypnotist (Seq 6). No acting entries are registered.
 */
public class HypnotistSequence extends SequenceClass {

    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PSYCHIATRIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DREAMWALKER;

    /**
     * Map.of() returns an immutable map, so no acting entry can be added to either map after
     * construction.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HypnotistSequence() {
        super("hypnotistSequence", 6, BeyonderClassInit.SPECTATOR::get, "Hypnotist",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
