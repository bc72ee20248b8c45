package net.prinovan.lotm.capabilities.manipulated_player_data;

import java.util.Deque;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.prinovan.lotm.capabilities.manipulated_player_data.Commands.ICommand;

/**
 * Manipulation state kept on an entity: who owns it, the commands it follows (the first one runs)
 * and whether the hold is a hypnosis.
 */
public interface IManipulatedEntityCapability {

    /**
     * The live queue; the command at its head is the one that runs.
     */
    Deque<ICommand> getActiveCommands();

    void addActiveCommand(ICommand command);

    void removeActiveCommand(ICommand command);

    void clearAllActiveCommands();

    /** Runs the front command for a mob, or applies and releases control for a player. */
    void tick(Entity manipulated);

    /**
     * Null while no one holds the entity; on joining a level only entities with a non-null owner
     * are listed for ticking.
     */
    UUID getOwner();

    void setOwner(UUID owner);

    boolean isHypnotized();

    /**
     * Kept apart from the owner, so an entity can have an owner without being hypnotized.
     */
    void setHypnotized(boolean hypnotized);
}
