package net.prinovan.lotm.beyonder.api;

import net.minecraft.world.entity.player.Player;

/**
 * Describes a sequence's ritual. The computation decides whether a given event completes it.
 */
public class RitualClass {
    private final RitualType ritualType;
    private final String description;
    private final boolean isLimitedTime;
    private final RitualComputation computation;

    public RitualClass(RitualType ritualType, String description, boolean isLimitedTime, RitualComputation computation) {
        this.ritualType = ritualType;
        this.description = description;
        this.isLimitedTime = isLimitedTime;
        this.computation = computation;
    }

    /**
     * True means the event satisfies the ritual, and the caller then finishes it.
     */
    public boolean compute(Player player, Object event) {
        return computation.compute(player, event);
    }

    public RitualType getRitualType() {
        return ritualType;
    }

    public String getDescription() {
        return description;
    }

    public boolean isLimitedTime() {
        return isLimitedTime;
    }

    /** Finished by an event the sequence reports; once done it stays done. */
    public static RitualClass action(String description, boolean isLimitedTime, RitualComputation computation) {
        return new RitualClass(RitualType.ACTION, description, isLimitedTime, computation);
    }

    /** Finished by a death event that the computation accepts. */
    public static RitualClass kill(String description, boolean isLimitedTime, RitualComputation computation) {
        return new RitualClass(RitualType.KILL, description, isLimitedTime, computation);
    }

    /** Done whenever the condition holds at the moment it is checked; never limited in time. */
    public static RitualClass state(String description, RitualComputation computation) {
        return new RitualClass(RitualType.STATE, description, false, computation);
    }
}
