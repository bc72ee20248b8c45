/*
 * Defines the Spectator-pathway sequence numbered 2, between Dream Weaver before it and Author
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
 * Discerner (Seq 2). No acting entries are registered.
 */
public class DiscernerSequence extends SequenceClass {

    /**
     * The suppliers delay the SequenceInit lookup until they are called, so the class that sets
     * DREAM_WEAVER and AUTHOR need not have run first.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.DREAM_WEAVER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.AUTHOR;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public DiscernerSequence() {
        super("discernerSequence", 2, BeyonderClassInit.SPECTATOR::get, "Discerner",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
