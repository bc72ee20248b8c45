package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;

/**
 * Loop layer of Symbolization: it stays while "planeswalkerSymbolization" is set and leaves the
 * loop once the symbolization has ended, however it was ended.
 */
public class SymbolizationLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        // Removal runs only on the server; client-side ticks return before touching the loop.
        if (living.level().isClientSide()) return;
        // A missing "planeswalkerSymbolization" key reads as false, so an entity that never had
        // the flag leaves on its first tick.
        if (!living.getPersistentData().getBoolean("planeswalkerSymbolization")) {
            EventManager.removeFromRegularLoop(living, EFunctions.SYMBOLIZATION.get());
        }
    }

    @Override
    public String getID() {
        return "SymbolizationEventID";
    }
}
