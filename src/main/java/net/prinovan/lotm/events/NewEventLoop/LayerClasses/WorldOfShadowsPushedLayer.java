/*
 * Forwards each living-entity tick to DivineKingdomWorldOfShadows.WorldOfShadows.pushedTick with
 * the ticking entity, while getID returns this layer's fixed identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DivineKingdomWorldOfShadows;

public class WorldOfShadowsPushedLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        DivineKingdomWorldOfShadows.WorldOfShadows.pushedTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "WorldOfShadowsPushedEventID";
    }
}
