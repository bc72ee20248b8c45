/*
 * Defines the Spectator-pathway sequence numbered 4, between Dreamwalker before it and Dream
 * Weaver after it, and hands empty acting maps to SequenceClass.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Manipulator (Seq 4). No acting entries are registered.
 */
public class ManipulatorSequence extends SequenceClass {

    /**
     * The lambdas defer reading SequenceInit until they are called, so DREAMWALKER and
     * DREAM_WEAVER need not be set when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DREAMWALKER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DREAM_WEAVER;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ManipulatorSequence() {
        super("manipulatorSequence", 4, BeyonderClassInit.SPECTATOR::get, "Manipulator",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
