package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathAuthorityAllDying;

/**
 * Hands each tick of an entity drawn towards death by All Dying to the ability's countdown.
 */
public class AffectedByAllDyingLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // The layer does no side check and never removes itself from the loop. The whole tick goes
        // to the ability.
        DeathAuthorityAllDying.affectedByAllDying(event);
    }

    @Override
    public String getID() {
        return "AffectedByAllDyingEventID";
    }
}
