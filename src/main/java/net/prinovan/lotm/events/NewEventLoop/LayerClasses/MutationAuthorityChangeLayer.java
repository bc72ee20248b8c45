/*
 * Adapter for the living-tick loop that extracts the ticking entity and passes it to the nested
 * MutationAuthorityChange.Mutation.mutationTick; getID returns a constant identifier string for
 * the layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityChange;

public class MutationAuthorityChangeLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MutationAuthorityChange.Mutation.mutationTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "MutationAuthorityChangeEventID";
    }
}
