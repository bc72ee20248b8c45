/*
 * Counts down the deathNoSubstitutions value by one each tick and removes the layer from the
 * regular loop once it reaches zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class DeathSubsitutionLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        int deathSubstitution = living.getPersistentData().getInt("deathNoSubstitutions");
        // A stored 2 becomes 1 and then 0, and removal happens on the third tick. A missing key
        // reads as 0, so removal happens at once.
        if (deathSubstitution >= 1) {
            living.getPersistentData().putInt("deathNoSubstitutions", deathSubstitution - 1);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_SUBSTITUTION.get());
        }
    }

    @Override
    public String getID() {
        return "DeathSubsitutionEventiD";
    }
}
