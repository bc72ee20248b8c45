/*
 * Runs the corruption and luck managers for the ticking entity, but only on the server. On the
 * client, the ServerLevel check skips the call entirely.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.server.level.ServerLevel;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public class LuckAndMisfortuneLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        if (event.getEntity().level() instanceof ServerLevel serverLevel) {
            CorruptionAndLuckHandler.corruptionAndLuckManagers(serverLevel, event.getEntity());
        }
    }

    @Override
    public String getID() {
        return "LuckAndMisfortuneEventID";
    }
}
