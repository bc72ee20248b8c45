/*
 * Passes each living tick event it receives, whole, to ShadowArmor.shadowArmorTickEvent and does
 * no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowArmor;

public class ShadowArmorTickEventLayer implements IFunction {
        @Override
        public void use(LivingTickEvent event) {
            ShadowArmor.shadowArmorTickEvent(event);

        }

        @Override
        public String getID() {
            // Fixed identifier string that this layer reports.
            return "ShadowArmorEventID";
        }
}
