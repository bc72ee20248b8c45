package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Prisoner;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Prisoner.TransfigurationCurse;

/**
 * Runs a transfigured entity's countdown through TransfigurationCurse.transfigurationTick, and
 * leaves the loop once the entity is itself again (the animal key is gone).
 */
public class TransfigurationTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        // The countdown runs first, so the tick that turns the entity back is handled before the
        // layer sees the key is gone.
        TransfigurationCurse.transfigurationTick(event);
        LivingEntity entity = event.getEntity();
        // Only the server takes the layer out. A missing "transfiguredAnimal" key on the client
        // changes nothing.
        if (!entity.level().isClientSide() && !entity.getPersistentData().contains("transfiguredAnimal")) {
            EventManager.removeFromRegularLoop(entity, EFunctions.TRANSFIGURATION_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "transfigurationEventId";
    }
}
