/*
 * Forwards each living-entity tick to UnshadowedDomain.tickDomain with the ticking entity, while
 * getID returns this layer's fixed identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.UnshadowedDomain;

public class UnshadowedDomainTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        UnshadowedDomain.tickDomain(event.getEntity());
    }

    @Override
    public String getID() {
        return "UnshadowedDomainTickID";
    }
}
