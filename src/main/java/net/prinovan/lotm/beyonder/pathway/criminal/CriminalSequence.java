package net.prinovan.lotm.beyonder.pathway.criminal;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Criminal chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Unwinged Angel, at sequence 8. No acting entries and no ritual are
 * defined.
 */
public class CriminalSequence extends SequenceClass {
    /**
     * This is a null Supplier, not one returning null. Walking backwards must stop when the
     * supplier is null, before calling get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.UNWINGED_ANGEL;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public CriminalSequence() {
        // 9 is the highest number, one above Unwinged Angel's 8.
        super("criminalSequence", 9, BeyonderClassInit.CRIMINAL::get, "Criminal", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
