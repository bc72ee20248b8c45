package net.prinovan.lotm.beyonder.pathway.monster;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Monster pathway, reached from Winner (sequence 5). Next comes Chaoswalker,
 * at sequence 3. No acting entries and no ritual are defined.
 */
public class MisfortuneMageSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WINNER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.CHAOSWALKER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MisfortuneMageSequence() {
        // MONSTER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("misfortuneMageSequence", 4, BeyonderClassInit.MONSTER::get, "Misfortune Mage", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
