/*
 * Defines the Apothecary pathway's sequence 0, Moon, the end of the chain, linked back to Beauty
 * Goddess and with empty acting tables.
 */
package net.prinovan.lotm.beyonder.pathway.apothecary;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class MoonSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BEAUTY_GODDESS;
    /**
     * Null because sequence 0 has no successor here, while the prefix link is still read lazily
     * through a lambda.
     */
    private static final Supplier<SequenceClass> sequenceAfter = null;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MoonSequence() {
        super("moonSequence", 0, BeyonderClassInit.APOTHECARY::get, "Moon", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
