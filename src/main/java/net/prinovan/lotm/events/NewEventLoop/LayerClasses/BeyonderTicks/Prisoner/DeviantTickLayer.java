/*
 * Delegates each tick to the deviant countdown first and only then checks the persistent key on
 * the server, so the tick that clears the shape is the last one this layer runs.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.Deviants;

/**
 * Runs a turned deviant's countdown through Deviants.deviantTick, and leaves the loop once the
 * deviant shape is gone.
 */
public class DeviantTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        Deviants.deviantTick(event);
        LivingEntity entity = event.getEntity();
        // Client ticks never remove the layer; an entity whose key was never set leaves the loop
        // after its first server tick.
        if (!entity.level().isClientSide() && !entity.getPersistentData().contains("deviantShape")) {
            EventManager.removeFromRegularLoop(entity, EFunctions.DEVIANT_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "deviantEventId";
    }
}
