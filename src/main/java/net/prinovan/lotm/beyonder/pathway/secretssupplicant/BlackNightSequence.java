package net.prinovan.lotm.beyonder.pathway.secretssupplicant;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Secrets Supplicant pathway, reached from Shepherd (sequence 5). Next comes
 * Trinity Templar, at sequence 3. No acting entries and no ritual are defined.
 */
public class BlackNightSequence extends SequenceClass {
    /**
     * The lambdas read SequenceInit.SHEPHERD and TRINITY_TEMPLAR only when get() runs, so either
     * may be unset while this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SHEPHERD;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.TRINITY_TEMPLAR;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * SECRETSSUPPLICANT, by contrast, is read as this method reference is made; if null, this
     * constructor throws.
     */
    public BlackNightSequence() {
        super("blackNightSequence", 4, BeyonderClassInit.SECRETSSUPPLICANT::get, "Black Night", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
