/*
 * Adapter for the tick loop that forwards every event to BeyonderUtil.instigationHandlerTick. It
 * stores nothing and never removes itself here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.BeyonderUtil;

public class InstigationLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        BeyonderUtil.instigationHandlerTick(event);
    }

    @Override
    public String getID() {
        return "InstigationTickEventID";
    }
}
