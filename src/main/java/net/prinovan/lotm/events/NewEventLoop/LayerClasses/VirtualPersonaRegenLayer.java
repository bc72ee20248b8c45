/*
 * Forwards each living-entity tick to VirtualPersonaUtils.regenTick with the ticking entity, while
 * getID returns this layer's fixed identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.capabilities.virtual_persona.VirtualPersonaUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class VirtualPersonaRegenLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        VirtualPersonaUtils.regenTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "VirtualPersonaRegenEventID";
    }
}
