package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.LanguageOfTheDead;

/**
 * Hands each tick of an entity caught by the Language of the Dead to the ability.
 */
public class AffectedByLanguageOfTheDeadLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        // No side check and no loop removal happen here. Every tick, as delivered, goes to the
        // ability.
        LanguageOfTheDead.affectedByLanguageOfTheDeadTick(event);
    }

    @Override
    public String getID() {
        return "AffectedByLanguageOfTheDeadEventID";
    }
}
