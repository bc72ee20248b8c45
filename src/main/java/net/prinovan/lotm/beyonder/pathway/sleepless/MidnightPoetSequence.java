package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 8 of the Sleepless pathway, reached from Sleepless (sequence 9). Next comes
 * Nightmare, at sequence 7. No acting entries and no ritual are defined.
 */
public class MidnightPoetSequence extends SequenceClass {
    /**
     * Both neighbours are suppliers, so SequenceInit's fields are read only on get, never at class
     * loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SLEEPLESS;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.NIGHTMARE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MidnightPoetSequence() {
        // The number 8 has to stay between Sleepless's 9 and Nightmare's 7.
        super("midnightPoetSequence", 8, BeyonderClassInit.SLEEPLESS::get, "Midnight Poet", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
