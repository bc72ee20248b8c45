/*
 * Counts down the deathAuthorityCharacteristics value by one each tick and removes the layer from
 * the regular loop once it reaches zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

public class DeathAuthorityCharacteristicsLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        int deathAuthorityTimer = living.getPersistentData().getInt("deathAuthorityCharacteristics");
        // A timer of 3 is lowered on three ticks and removed on the fourth. A missing key reads as
        // 0, so removal happens on the first tick.
        if (deathAuthorityTimer >= 1)  {
            living.getPersistentData().putInt("deathAuthorityCharacteristics", deathAuthorityTimer - 1);
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_AUTHORITY_CHARACTERISTICS.get());
        }
    }

    @Override
    public String getID() {
        return "DeathAuthorityCharacteristicsEventID";
    }
}
