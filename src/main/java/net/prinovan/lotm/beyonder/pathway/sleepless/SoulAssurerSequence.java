package net.prinovan.lotm.beyonder.pathway.sleepless;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 6 of the Sleepless pathway, reached from Nightmare (sequence 7). Next comes Spirit
 * Warlock, at sequence 5. No acting entries and no ritual are defined.
 */
public class SoulAssurerSequence extends SequenceClass {
    /**
     * The neighbours are suppliers, so SequenceInit's fields are read only when get is called,
     * never at class loading.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.NIGHTMARE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.SPIRIT_WARLOCK;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public SoulAssurerSequence() {
        // The number 6 has to stay between Nightmare's 7 and Spirit Warlock's 5.
        super("soulAssurerSequence", 6, BeyonderClassInit.SLEEPLESS::get, "Soul Assurer", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
