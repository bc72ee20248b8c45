/*
 * Adapts DeviantForm.formTick to the loop's IFunction interface under the ID deviantFormEventId,
 * with no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.DeviantForm;

/**
 * Per-entity Deviant Form tick; delegates to {@link DeviantForm#formTick}.
 */
public class DeviantFormTickLayer implements IFunction {
    @Override
    public String getID() {
        return "deviantFormEventId";
    }

    @Override
    public void use(LivingTickEvent event) {
        // Client filtering and loop removal, if any, must happen inside formTick.
        DeviantForm.formTick(event);
    }
}
