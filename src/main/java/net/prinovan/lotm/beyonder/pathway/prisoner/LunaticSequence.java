/*
 * Sets up the Lunatic step of the PRISONER pathway at number 8, following Prisoner at 9 and
 * leading to Werewolf at 7.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class LunaticSequence extends SequenceClass {
    /**
     * Before names the higher-numbered step and after the lower one, so for step 8 these resolve
     * to Prisoner at 9 and Werewolf at 7.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PRISONER;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WEREWOLF;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public LunaticSequence() {
        super("lunaticSequence", 8, BeyonderClassInit.PRISONER::get, "Lunatic",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
