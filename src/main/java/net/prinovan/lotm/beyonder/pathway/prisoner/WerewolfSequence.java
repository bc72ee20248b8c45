/*
 * Sets up the Werewolf step, number 7 of the PRISONER pathway, reached from Lunatic at 8 and
 * leading to Zombie at 6.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class WerewolfSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.LUNATIC;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ZOMBIE;

    /**
     * Both acting maps come from Map.ofEntries() with no arguments, so they are empty and
     * unmodifiable; entries have to be added as Map.entry arguments.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public WerewolfSequence() {
        super("werewolfSequence", 7, BeyonderClassInit.PRISONER::get, "Werewolf",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
