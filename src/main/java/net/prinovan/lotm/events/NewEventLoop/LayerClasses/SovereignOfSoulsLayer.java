package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SovereignOfSouls;

/**
 * Loop layer that passes the full tick event to SovereignOfSouls.sovereignOfSoulsTick each tick;
 * the string from getID identifies it.
 */
public class SovereignOfSoulsLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        SovereignOfSouls.sovereignOfSoulsTick(event);
    }

    @Override
    public String getID() {
        return "SovereignOfSoulsEventID";
    }
}
