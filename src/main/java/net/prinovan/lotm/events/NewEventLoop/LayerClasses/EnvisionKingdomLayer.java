/*
 * Each tick, hands the ticking entity and its level to EnvisionKingdom.envisionKingdom; nothing in
 * this layer removes it from the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.EnvisionKingdom;

public class EnvisionKingdomLayer implements IFunction {
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        EnvisionKingdom.envisionKingdom(livingEntity, livingEntity.level());
    }

    @Override
    public String getID() {
        return "EnvisionKingdomEventID";
    }
}
