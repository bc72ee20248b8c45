package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/**
 * Loop layer of a traversal into the Spirit World: it stays while "spiritWorldTraversal" runs and
 * leaves the loop once the traversal is over or was broken off (Binding clears it).
 */
public class SpiritWorldTraversalLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        if (living.getPersistentData().getInt("spiritWorldTraversal") <= 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.SPIRIT_WORLD_TRAVERSAL_TICK.get());
        }
    }

    @Override
    public String getID() {
        return "SpiritWorldTraversalEventID";
    }
}
