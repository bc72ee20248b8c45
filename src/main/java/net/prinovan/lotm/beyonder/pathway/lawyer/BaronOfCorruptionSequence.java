package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Lawyer pathway, reached from Briber (sequence 7). Next comes Mentor Of
 * Disorder, at sequence 5. No acting entries and no ritual are defined.
 */
public class BaronOfCorruptionSequence extends SequenceClass {
    /**
     * Briber and Mentor Of Disorder both link back here, so the neighbours are read through get()
     * instead of during class initialisation.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BRIBER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.MENTOR_OF_DISORDER;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * LAWYER is null-checked at this call; its get() waits until the supplier is used.
     */
    public BaronOfCorruptionSequence() {
        super("baronOfCorruptionSequence", 6, BeyonderClassInit.LAWYER::get, "Baron Of Corruption", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
