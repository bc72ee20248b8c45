/*
 * Passes the whole tick event to ProxyAuthority.proxyTick on each loop tick, with no side check or
 * filtering in this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Warrior.ProxyAuthority;

// FUNCTION ID -> "ProxyTickEventID"
public class ProxyTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        ProxyAuthority.proxyTick(event);
    }

    @Override
    public String getID() {
        return "ProxyTickEventID";
    }
}
