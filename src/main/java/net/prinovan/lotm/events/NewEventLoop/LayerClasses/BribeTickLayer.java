/*
 * Forwards every living tick to LawyerBribe.bribeTick with the ticking entity. The layer itself
 * has no side check, no state and no self-removal.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Lawyer.LawyerBribe;

public class BribeTickLayer implements IFunction {


    @Override
    public void use(LivingTickEvent event) {
        final LivingEntity living = event.getEntity();
        LawyerBribe.bribeTick(living);
    }

    @Override
    public String getID() {
        return "BribeLayerID";
    }
}
