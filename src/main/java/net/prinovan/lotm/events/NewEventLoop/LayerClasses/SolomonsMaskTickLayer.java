package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.SealedArtifacts.SolomonsMask;

/**
 * Loop layer that passes the tick event to SolomonsMask.solomonsMaskTick; the string from getID
 * identifies it.
 */
public class SolomonsMaskTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SolomonsMask.solomonsMaskTick(event);
    }

    @Override
    public String getID() {
        return "SolomonsMaskTickEventID";
    }
}
