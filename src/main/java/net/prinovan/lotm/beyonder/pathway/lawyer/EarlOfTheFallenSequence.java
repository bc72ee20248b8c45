package net.prinovan.lotm.beyonder.pathway.lawyer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 4 of the Lawyer pathway, reached from Mentor Of Disorder (sequence 5). Next comes
 * Frenzied Mage, at sequence 3. No acting entries and no ritual are defined.
 */
public class EarlOfTheFallenSequence extends SequenceClass {
    /**
     * Mentor Of Disorder and Frenzied Mage both point at Earl Of The Fallen, so these references
     * are resolved lazily through get().
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.MENTOR_OF_DISORDER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.FRENZIED_MAGE;
    /**
     * This map is immutable. Entries belong in this literal, since put would throw
     * UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public EarlOfTheFallenSequence() {
        super("earlOfTheFallenSequence", 4, BeyonderClassInit.LAWYER::get, "Earl Of The Fallen", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
