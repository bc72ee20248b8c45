package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 2 of the Hunter pathway, reached from War Bishop (sequence 3). Next comes Conquerer,
 * at sequence 1. No acting entries and no ritual are defined.
 */
public class WeatherWarlockSequence extends SequenceClass {
    /**
     * War Bishop names this class as its next link, so these lambdas must stay lazy. SequenceInit
     * is read only when get() runs.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WAR_BISHOP;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CONQUERER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 2 sits one below War Bishop's 3 and one above Conquerer's 1.
     */
    public WeatherWarlockSequence() {
        super("weatherWarlockSequence", 2, BeyonderClassInit.HUNTER::get, "Weather Warlock", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
