/*
 * Adapts CursingAura.auraTick to the loop's IFunction interface under the ID cursingAuraEventId,
 * with no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.CursingAura;

/**
 * Per-entity cursing aura tick; delegates to {@link CursingAura#auraTick}.
 */
public class CursingAuraTickLayer implements IFunction {
    @Override
    public String getID() {
        return "cursingAuraEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Client filtering and loop removal, if any, must happen inside auraTick.
        CursingAura.auraTick(event);
    }
}
