/*
 * Defines sequence 9, the first of the Spectator pathway: it has no sequence before it,
 * Telepathist comes after it, and its acting maps are empty.
 */
package net.prinovan.lotm.beyonder.pathway.spectator;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Spectator (Seq 9) — root of the Spectator path. No acting entries are registered.
 */
public class SpectatorSequence extends SequenceClass {

    /**
     * Unlike every other Spectator sequence, this one passes null rather than a supplier for the
     * sequence before, since nothing precedes number 9.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TELEPATHIST;

    private static final Map<Integer, ActingClass> digestionActing = Map.of();

    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SpectatorSequence() {
        super("spectatorSequence", 9, BeyonderClassInit.SPECTATOR::get, "Spectator",
                sequenceBefore, sequenceAfter,
                digestionActing, immersionActing, null);
    }
}
