package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 3 of the Hunter pathway, reached from Iron Blooded Knight (sequence 4). Next comes
 * Weather Warlock, at sequence 2. No acting entries and no ritual are defined.
 */
public class WarBishopSequence extends SequenceClass {
    /**
     * Lazy because Weather Warlock links back to War Bishop. A two-way link only resolves when its
     * ends are read after both exist.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.IRON_BLOODED_KNIGHT;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WEATHER_WARLOCK;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WarBishopSequence() {
        // HUNTER::get checks HUNTER for null now, but calls get() later.
        super("warBishopSequence", 3, BeyonderClassInit.HUNTER::get, "War Bishop", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
