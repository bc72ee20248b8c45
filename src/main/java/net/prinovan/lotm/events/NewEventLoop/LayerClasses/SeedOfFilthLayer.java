/*
 * Forwards each server-side tick of an entity to SeedOfFilth.seedTick and skips the client side.
 * The layer keeps no state and is keyed by its event ID.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.SeedOfFilth;

public class SeedOfFilthLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        SeedOfFilth.seedTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "SeedOfFilthEventID";
    }
}
