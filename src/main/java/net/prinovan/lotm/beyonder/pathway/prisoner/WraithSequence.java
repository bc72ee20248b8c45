/*
 * Sets up the Wraith step of the PRISONER pathway at number 5, between Zombie at 6 and Puppet at
 * 4.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class WraithSequence extends SequenceClass {
    /**
     * SequenceInit.ZOMBIE and PUPPET are read lazily through these lambdas, so they need not be
     * set when this class initialises.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.ZOMBIE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PUPPET;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public WraithSequence() {
        super("wraithSequence", 5, BeyonderClassInit.PRISONER::get, "Wraith",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
