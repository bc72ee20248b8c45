package net.prinovan.lotm.beyonder.pathway.reader;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 5 of the Reader pathway, reached from Polymath (sequence 6). Next comes Prophet, at
 * sequence 4. No acting entries and no ritual are defined.
 */
public class MysticismMagisterSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.POLYMATH;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.PROPHET;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public MysticismMagisterSequence() {
        // READER is read when this method reference is made, so it must be non-null now; only
        // get() is deferred.
        super("mysticismMagisterSequence", 5, BeyonderClassInit.READER::get, "Mysticism Magister", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
