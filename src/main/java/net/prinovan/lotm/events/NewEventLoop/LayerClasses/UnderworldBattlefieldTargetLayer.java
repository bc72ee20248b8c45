/*
 * Forwards each living-entity tick event to UnderworldBattlefield.underworldBattlefieldTargetTick,
 * which does all the work, while getID returns the fixed string that identifies this layer.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.UnderworldBattlefield;

public class UnderworldBattlefieldTargetLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        UnderworldBattlefield.underworldBattlefieldTargetTick(event);
    }

    @Override
    public String getID() {
        return "UnderworldBattlefieldTargetEventID";
    }
}
