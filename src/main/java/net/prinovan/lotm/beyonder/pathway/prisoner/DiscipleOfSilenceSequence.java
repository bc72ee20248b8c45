/*
 * Sets up the Disciple Of Silence step, number 3 of the PRISONER pathway, placed after Puppet at 4
 * and before Ancient Bane at 2.
 */
package net.prinovan.lotm.beyonder.pathway.prisoner;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

public class DiscipleOfSilenceSequence extends SequenceClass {
    /**
     * The lambdas put off reading SequenceInit.PUPPET and ANCIENT_BANE until get() is called, so
     * neither has to exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.PUPPET;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.ANCIENT_BANE;

    private static final Map<Integer, ActingClass> digestionActing = Map.ofEntries(
    );

    private static final Map<Integer, ActingClass> immersionActing = Map.ofEntries(
    );

    public DiscipleOfSilenceSequence() {
        super("discipleOfSilenceSequence", 3, BeyonderClassInit.PRISONER::get, "Disciple Of Silence",
                sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
