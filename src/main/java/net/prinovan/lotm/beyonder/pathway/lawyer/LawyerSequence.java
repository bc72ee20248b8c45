package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * First link of the Lawyer chain at sequence 9; sequenceBefore is null because nothing comes
 * before it. Next comes Barbarian, at sequence 8. No acting entries and no ritual are defined.
 */
public class LawyerSequence extends SequenceClass {
    /**
     * Calling get() on this field would throw NullPointerException, so test the field for null
     * before using it.
     */
    private static final Supplier<SequenceClass> sequenceBefore = null;
    /**
     * Barbarian points back to Lawyer, so this link stays a lambda.
     */
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.BARBARIAN;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public LawyerSequence() {
        super("lawyerSequence", 9, BeyonderClassInit.LAWYER::get, "Lawyer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
