/*
 * Passes only the ticking entity to ShadowSummon.lifespanTick, and this layer makes no side check.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSummon;

public class ShadowSummonLifespanLayer implements IFunction {
        @Override
        public void use(LivingTickEvent event) {
            ShadowSummon.lifespanTick(event.getEntity());

        }

        @Override
        public String getID() {
            // Fixed identifier string that this layer reports.
            return "ShadowSummonLifespanEventID";
        }
}
