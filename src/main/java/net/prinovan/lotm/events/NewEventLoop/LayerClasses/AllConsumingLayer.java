package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.GrazingAuthorityAllConsuming;

/**
 * Passes the channelling entity to the All Consuming tick, which stops the channel and leaves the
 * loop when it ends.
 */
public class AllConsumingLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // Only the entity is passed, not the event. The layer checks no side and never removes
        // itself.
        GrazingAuthorityAllConsuming.AllConsuming.consumeTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "AllConsumingEventID";
    }
}
