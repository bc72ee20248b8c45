/*
 * Passes the ticking entity to ShadowOfDeprivation.blobTick, but only on the server side.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowOfDeprivation;

public class ShadowOfDeprivationBlobLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // Calls on the client side stop here, so blobTick only ever gets server-side entities.
        if (event.getEntity().level().isClientSide()) return;
        ShadowOfDeprivation.blobTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "ShadowOfDeprivationBlobEventID";
    }
}
