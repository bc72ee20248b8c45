/*
 * Passes only the ticking entity to ShadowConcealment.concealmentTick, and this layer makes no
 * client-side check.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Assassin.ShadowConcealment;

/**
 * Per-tick logic for Shadow Concealment.
 */
public class ShadowConcealmentTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        ShadowConcealment.concealmentTick(event.getEntity());
    }

    @Override
    public String getID() {
        // Fixed identifier string that this layer reports.
        return "ShadowConcealmentEventID";
    }
}
