package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Monster pathway, reached from Calamity Priest (sequence 6). Next comes
 * Misfortune Mage, at sequence 4. No acting entries and no ritual are defined.
 */
public class WinnerSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.CALAMITY_PRIEST;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MISFORTUNE_MAGE;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public WinnerSequence() {
        // MONSTER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("winnerSequence", 5, BeyonderClassInit.MONSTER::get, "Winner", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
