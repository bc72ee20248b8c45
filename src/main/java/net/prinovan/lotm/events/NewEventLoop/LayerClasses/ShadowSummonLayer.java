/*
 * Passes each living tick event it receives, whole, to ShadowSummon.shadowSummonTick and does no
 * checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSummon;

public class ShadowSummonLayer implements IFunction {
        @Override
        public void use(LivingTickEvent event) {
            ShadowSummon.shadowSummonTick(event);

        }

        @Override
        public String getID() {
            // Fixed identifier string that this layer reports.
            return "ShadowSummonEventID";
        }
}
