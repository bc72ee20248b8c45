package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.LanguageOfTheDead;

/**
 * Hands each loop tick to the Language of the Dead ability's own tick handler, passing the event
 * through unchanged.
 */
public class LanguageOfTheDeadTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LanguageOfTheDead.languageOfTheDeadTick(event);
    }

    @Override
    public String getID() {
        return "LanguageOfTheDeadEventID";
    }
}
