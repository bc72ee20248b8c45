/*
 * Forwards each living-entity tick event to LanguageOfTheDead.witheringWindAffectedTick, while
 * getID returns this layer's fixed identifier string.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.LanguageOfTheDead;

public class WitheringWindAffectedLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LanguageOfTheDead.witheringWindAffectedTick(event);
    }

    @Override
    public String getID() {
        return "WitheringWindAffectedEventID";
    }
}
