/*
 * Sets up the Zombie step of the PRISONER pathway at number 6, following Werewolf at 7 and leading
 * to Wraith at 5.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class ZombieSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WEREWOLF;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.WRAITH;

    /**
     * Map.ofEntries() without arguments yields an empty unmodifiable map; calling put() on it
     * would throw UnsupportedOperationException.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public ZombieSequence() {
        super("zombieSequence", 6, BeyonderClassInit.PRISONER::get, "Zombie",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
