package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.TrinityBody;

/**
 * Hands each tick of an entity with raised heads to the Trinity Body upkeep.
 */
public class TrinityBodyLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // This layer does no side or flag check of its own; all handling is left to
        // trinityBodyTick.
        TrinityBody.trinityBodyTick(event);
    }

    @Override
    public String getID() {
        return "TrinityBodyEventID";
    }
}
