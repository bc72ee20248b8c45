package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.CalamityIncarnationStorm;

/**
 * Passes the entity to the tsunami calamity incarnation tick, which counts the storm down and
 * leaves the loop at zero.
 */
public class CalamityIncarnationTsunamiLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // Only the entity is passed, not the event. This layer checks no side and never removes
        // itself.
        CalamityIncarnationStorm.calamityIncarnationTsunamiTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "CalamityIncarnationTsunamiEventID";
    }
}
