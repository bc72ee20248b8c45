package net.prinovan.lotm.beyonder.api;

import net.minecraft.world.entity.player.Player;

/**
 * Pairs an acting type and its description with the rule that scores one acting event for a
 * player.
 */
public class ActingClass {
    private final ActingType actingType;
    private final String description;
    private final ActingComputation computation;

    public ActingClass(ActingType actingType, String description, ActingComputation computation) {
        this.actingType = actingType;
        this.description = description;
        this.computation = computation;
    }

    /**
     * Returns whatever the computation yields. addDigestion and addImmersion treat zero or less as
     * no progress.
     */
    public int compute(Player player, Object event) {
        return computation.compute(player, event);
    }

    public ActingType getActingType() {
        return actingType;
    }

    public String getDescription() {
        return description;
    }
}
