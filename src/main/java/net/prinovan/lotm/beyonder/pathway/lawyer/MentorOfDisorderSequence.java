package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Lawyer pathway, reached from Baron Of Corruption (sequence 6). Next comes
 * Earl Of The Fallen, at sequence 4. No acting entries and no ritual are defined.
 */
public class MentorOfDisorderSequence extends SequenceClass {
    /**
     * Baron Of Corruption and Earl Of The Fallen both name this class. Reading them only on get()
     * lets these two-way links resolve.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.BARON_OF_CORRUPTION;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.EARL_OF_THE_FALLEN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    /**
     * LAWYER must be non-null here, since a bound method reference checks its receiver at once.
     * get() runs later.
     */
    public MentorOfDisorderSequence() {
        super("mentorOfDisorderSequence", 5, BeyonderClassInit.LAWYER::get, "Mentor Of Disorder", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
