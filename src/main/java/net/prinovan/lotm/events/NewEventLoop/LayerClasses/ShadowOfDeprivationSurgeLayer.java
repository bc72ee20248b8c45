/*
 * Passes the ticking entity to ShadowOfDeprivation.surgeTick, but only on the server side.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowOfDeprivation;

public class ShadowOfDeprivationSurgeLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Calls on the client side stop here, so surgeTick only ever gets server-side entities.
        if (event.getEntity().level().isClientSide()) return;
        ShadowOfDeprivation.surgeTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "ShadowOfDeprivationSurgeEventID";
    }
}
