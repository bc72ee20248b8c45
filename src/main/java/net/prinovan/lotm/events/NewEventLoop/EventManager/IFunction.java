package net.prinovan.lotm.events.NewEventLoop.EventManager;

import net.prinovan.lotm.events.LivingTickEvent;

/**
 * One layer of the event loop: a piece of per-tick work that is put into an entity's loop and runs
 * on every tick of that entity until it is taken out again. A layer keeps no per-entity state of
 * its own (one instance serves every entity); what it needs lives in the entity's persistent data.
 */
public interface IFunction {

    /** Runs the layer for the entity of the tick. */
    void use(LivingTickEvent event);

    /**
     * The layer's identity inside a loop: an entity holds at most one layer per id, and adding,
     * removing and looking up all go by it.
     */
    String getID();
}
