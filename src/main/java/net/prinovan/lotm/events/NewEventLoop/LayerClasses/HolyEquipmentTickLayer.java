/*
 * Adapter for the tick loop that passes each event straight to
 * HolyEquipment.holyEquipmentTickEvent. It keeps no state and never removes itself here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.HolyEquipment;

public class HolyEquipmentTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        HolyEquipment.holyEquipmentTickEvent(event);
    }

    @Override
    public String getID() {
        return "HolyEquipmentEventID";
    }
}
