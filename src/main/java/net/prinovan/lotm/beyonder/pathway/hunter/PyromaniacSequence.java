package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 7 of the Hunter pathway, reached from Provoker (sequence 8). Next comes Conspirer,
 * at sequence 6. No acting entries and no ritual are defined.
 */
public class PyromaniacSequence extends SequenceClass {
    /**
     * Read lazily through get(). Provoker names Pyromaniac as its next link, and a two-way link
     * like this needs at least one side to read late.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PROVOKER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CONSPIRER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * Level 7 keeps the count falling by one, from Provoker's 8 to Conspirer's 6.
     */
    public PyromaniacSequence() {
        super("pyromaniacSequence", 7, BeyonderClassInit.HUNTER::get, "Pyromaniac", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
