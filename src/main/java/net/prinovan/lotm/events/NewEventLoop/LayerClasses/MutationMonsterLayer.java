/*
 * Adapter for the living-tick loop that extracts the ticking entity and passes it to the nested
 * MutationAuthorityMonsterCreation.Monsters.monsterTick; getID returns a constant identifier
 * string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;

public class MutationMonsterLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        MutationAuthorityMonsterCreation.Monsters.monsterTick(event.getEntity());
    }

    @Override
    public String getID() {
        return "MutationMonsterEventID";
    }
}
