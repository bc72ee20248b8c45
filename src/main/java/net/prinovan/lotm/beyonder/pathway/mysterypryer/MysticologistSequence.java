package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Mystery Pryer pathway, reached from Constellations Master (sequence 5).
 * Next comes Clairvoyant, at sequence 3. No acting entries and no ritual are defined.
 */
public class MysticologistSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CONSTELLATIONS_MASTER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CLAIRVOYANT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MysticologistSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("mysticologistSequence", 4, BeyonderClassInit.MYSTERYPRYER::get, "Mysticologist", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
