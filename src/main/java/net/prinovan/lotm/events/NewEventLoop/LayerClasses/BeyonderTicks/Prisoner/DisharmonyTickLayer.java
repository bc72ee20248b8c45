/*
 * Adapts CursingAura.stageTick to the loop under the ID disharmonyEventId, distinct from the
 * cursing aura layer that calls auraTick.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.CursingAura;

/**
 * Per-entity disharmony tick; delegates to {@link CursingAura#stageTick}.
 */
public class DisharmonyTickLayer implements IFunction {
    @Override
    public String getID() {
        return "disharmonyEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Client filtering and loop removal, if any, must happen inside stageTick.
        CursingAura.stageTick(event);
    }
}
