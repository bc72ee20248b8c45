/*
 * Passes each living tick event it receives, whole, to ShadowSubstitute.shadowSubstituteTick and
 * does no checks of its own.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ShadowSubstitute;

public class ShadowSubstituteLayer implements IFunction {
        @Override
        public void use(LivingTickEvent event) {
            ShadowSubstitute.shadowSubstituteTick(event);

        }

        @Override
        public String getID() {
            // Fixed identifier string that this layer reports.
            return "ShadowSubstituteEventID";
        }
}
