/*
 * Builds a sequence that passes fixed values to the SequenceClass constructor: no sequence linked
 * before or after, and no acting entries for either digestion or immersion.
 */
package net.prinovan.lotm.beyonder.pathway;

import java.util.Map;
import java.util.function.Supplier;

import net.prinovan.lotm.beyonder.api.ActingClass;
import net.prinovan.lotm.init.BeyonderClassInit;

public class GenericSequence extends SequenceClass {
    private static final Supplier<SequenceClass> sequenceBefore = null;
    private static final Supplier<SequenceClass> sequenceAfter = null;
    /**
     * Map.of() returns immutable empty maps, so nothing can add acting entries to these shared
     * maps later.
     */
    private static final Map<Integer, ActingClass> digestionActing = Map.of();
    private static final Map<Integer, ActingClass> immersionActing = Map.of();

    public GenericSequence() {
        super("genericSequence",
                9,
                BeyonderClassInit.APPRENTICE::get,
                "Generic",
                sequenceBefore,
                sequenceAfter,
                digestionActing,
                immersionActing,
                null);
    }
}
