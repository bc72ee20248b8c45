/*
 * Sets up the Puppet step of the PRISONER pathway at number 4, between Wraith at 5 and Disciple Of
 * Silence at 3.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class PuppetSequence extends SequenceClass {
    /**
     * Lambdas read SequenceInit only on get(), so WRAITH and DISCIPLE_OF_SILENCE may still be
     * unset when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.WRAITH;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.DISCIPLE_OF_SILENCE;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public PuppetSequence() {
        super("puppetSequence", 4, BeyonderClassInit.PRISONER::get, "Puppet",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
