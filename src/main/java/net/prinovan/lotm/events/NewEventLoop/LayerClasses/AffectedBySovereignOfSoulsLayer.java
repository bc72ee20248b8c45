package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.SovereignOfSouls;

/**
 * Hands each tick of an entity under Sovereign of Souls to the ability.
 */
public class AffectedBySovereignOfSoulsLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // No side check and no loop removal happen in this layer. The event is handed over
        // unchanged.
        SovereignOfSouls.affectedBySovereignOfSoulsTick(event);
    }

    @Override
    public String getID() {
        return "AffectedBySovereignOfSoulsEventID";
    }
}
