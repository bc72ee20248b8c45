/*
 * Runs the depravity authority shadow tick for an entity, only on the server. Client ticks return
 * first, so the shadow handler only ever runs with a server-side entity.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.DepravityAuthority;

public class DepravityAuthorityLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        DepravityAuthority.shadowTick(event.getEntity());

    }

    @Override
    public String getID() {
        return "DepravityAuthorityEventID";
    }
}
