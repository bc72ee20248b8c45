/*
 * Defines the Spectator-pathway sequence numbered 5, between Hypnotist before it and Manipulator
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
 * Dreamwalker (Seq 5). No acting entries are registered.
 */
public class DreamwalkerSequence extends SequenceClass {

    /**
     * Both neighbours are read lazily through lambdas, so HYPNOTIST and MANIPULATOR may still be
     * unset in SequenceInit when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.HYPNOTIST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MANIPULATOR;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DreamwalkerSequence() {
        super("dreamwalkerSequence", 5, BeyonderClassInit.SPECTATOR::get, "Dreamwalker",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
