/*
 * Adapter for the tick loop that passes the ticking entity to JudgmentOfJustice.tickJudgment. It
 * has no state of its own and never unregisters itself here.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.JudgmentOfJustice;

public class JudgmentOfJusticeTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        JudgmentOfJustice.tickJudgment(event.getEntity());
    }

    @Override
    public String getID() {
        return "JudgmentOfJusticeTick";
    }
}
