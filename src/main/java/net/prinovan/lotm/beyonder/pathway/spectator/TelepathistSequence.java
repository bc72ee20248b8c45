/*
 * Defines the Spectator-pathway sequence numbered 8, between Spectator before it and Psychiatrist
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
 * Telepathist (Seq 8). No acting entries are registered.
 */
public class TelepathistSequence extends SequenceClass {

    /**
     * The lambdas read SequenceInit only when called, so SPECTATOR and PSYCHIATRIST may still be
     * unset while this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SPECTATOR;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PSYCHIATRIST;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public TelepathistSequence() {
        super("telepathistSequence", 8, BeyonderClassInit.SPECTATOR::get, "Telepathist",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
