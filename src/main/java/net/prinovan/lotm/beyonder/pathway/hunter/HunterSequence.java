package net.prinovan.lotm.beyonder.pathway.hunter;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Hunter chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Provoker, at sequence 8. No acting entries and no ritual are defined.
 */
public class HunterSequence extends SequenceClass {
    /**
     * This is a null Supplier, not one returning null. Anything following links backwards must
     * check the supplier itself.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PROVOKER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public HunterSequence() {
        // BeyonderClassInit.HUNTER must be non-null here. The method reference checks it at once
        // and defers get().
        super("hunterSequence", 9, BeyonderClassInit.HUNTER::get, "Hunter", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
