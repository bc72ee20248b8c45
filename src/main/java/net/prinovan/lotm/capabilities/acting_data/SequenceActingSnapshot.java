/*
 * Read-only bundle of one sequence's acting state: digestion and immersion values, description
 * lines with their lock flags, and ritual status.
 */
package net.prinovan.lotm.capabilities.acting_data;

import java.util.List;

/**
 * Snapshot of acting criterion for a single sequence.
 */
public class SequenceActingSnapshot {
    public final int digestion;
    public final int immersion;

    public final List<String> digestionDescriptions;
    /**
     * Matched to digestionDescriptions by index, so both lists must have the same length.
     */
    public final List<Boolean> digestionLocked;

    public final List<String> immersionDescriptions;
    /**
     * Matched to immersionDescriptions by index in the same way.
     */
    public final List<Boolean> immersionLocked;

    public final boolean hasRitual;
    public final String ritualDescription;
    /**
     * Ritual progress is kept as display text rather than as a number.
     */
    public final String ritualProgress;
    public final boolean ritualFulfilled;

    /**
     * The lists are stored as given, not copied. The final fields stop reassignment but not
     * changes made through the caller's lists.
     */
    public SequenceActingSnapshot(int digestion,
                                  int immersion,
                                  List<String> digestionDescriptions,
                                  List<Boolean> digestionLocked,
                                  List<String> immersionDescriptions,
                                  List<Boolean> immersionLocked,
                                  boolean hasRitual,
                                  String ritualDescription,
                                  String ritualProgress,
                                  boolean ritualFulfilled) {
        this.digestion = digestion;
        this.immersion = immersion;
        this.digestionDescriptions = digestionDescriptions;
        this.digestionLocked = digestionLocked;
        this.immersionDescriptions = immersionDescriptions;
        this.immersionLocked = immersionLocked;
        this.hasRitual = hasRitual;
        this.ritualDescription = ritualDescription;
        this.ritualProgress = ritualProgress;
        this.ritualFulfilled = ritualFulfilled;
    }
}
