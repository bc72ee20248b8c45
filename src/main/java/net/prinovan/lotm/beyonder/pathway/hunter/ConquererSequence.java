package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Hunter pathway, reached from Weather Warlock (sequence 2). Next comes Red
 * Priest, at sequence 0. No acting entries and no ritual are defined.
 */
public class ConquererSequence extends SequenceClass {
    /**
     * WEATHER_WARLOCK is looked up only on get(), so this supplier holds no reference captured at
     * class load.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WEATHER_WARLOCK;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.RED_PRIEST;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public ConquererSequence() {
        // 1 sits between Weather Warlock's 2 and Red Priest's 0. HUNTER must be non-null when this
        // runs.
        super("conquererSequence", 1, BeyonderClassInit.HUNTER::get, "Conquerer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
