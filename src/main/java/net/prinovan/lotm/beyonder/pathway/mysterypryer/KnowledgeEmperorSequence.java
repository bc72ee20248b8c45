package net.prinovan.lotm.beyonder.pathway.mysterypryer;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.beyonder.pathway.SequenceClass;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.SequenceInit;

/**
 * Sequence 1 of the Mystery Pryer pathway, reached from Sage (sequence 2). Next comes Hermit,
 * at sequence 0. No acting entries and no ritual are defined.
 */
public class KnowledgeEmperorSequence extends SequenceClass {
    /**
     * These lambdas read SequenceInit only when called, so neighbours that point back here need
     * not exist yet when this class loads.
     */
    private static final Supplier<SequenceClass> sequenceBefore = () -> SequenceInit.SAGE;
    private static final Supplier<SequenceClass> sequenceAfter = () -> SequenceInit.HERMIT;
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public KnowledgeEmperorSequence() {
        // MYSTERYPRYER is read when this method reference is made, so it must be non-null now;
        // only get() is deferred.
        super("knowledgeEmperorSequence", 1, BeyonderClassInit.MYSTERYPRYER::get, "Knowledge Emperor", sequenceBefore, sequenceAfter, digestionActing, immersionActing, null);
    }
}
