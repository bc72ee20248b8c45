/*
 * Runs the Prisoner pathway corruption each tick, only on the server, using the same decay and
 * removal steps as the other corruption layers. Corruption is zeroed when the sequence-2 check
 * passes and drops by one every 200 ticks. At 90 percent or more, a random kill and a message can
 * follow. Between 50 and 89 percent no effect is applied, but the entity stays in the loop. Below
 * 50 percent, the layer removes itself once corruption reaches zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class CriminalCorruptionLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        if (!living.level().isClientSide())
        {
            BeyonderClass pathway = BeyonderClassInit.PRISONER.get();

            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
                BeyonderUtil.setCorruption(living, pathway, 0);
            }

            // The percent is taken before the decay on the next step, so the band chosen this tick
            // ignores this tick's decrement.
            int corruptionPercent = BeyonderUtil.getCorruptionPercent(living, pathway);

            if (living.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(living, pathway, 1);
            }
            if (corruptionPercent >= 90) {
                // The check runs every tenth tick and passes with about a ten percent chance each
                // time.
                if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity")
                            .withStyle(ChatFormatting.DARK_RED)
                            .withStyle(ChatFormatting.BOLD));
                }
            } else if (corruptionPercent >= 80) {

            } else if (corruptionPercent >= 70) {

            } else if (corruptionPercent >= 60) {

            } else if (corruptionPercent >= 50) {

            } else {
                // Removal depends on raw corruption, not on the percent, so any corruption left
                // keeps the layer ticking.
                if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                    EventManager.removeFromRegularLoop(living, EFunctions.CRIMINAL_CORRUPTION.get());
                }
            }
        }
    }

    @Override
    public String getID() {
        return "CriminalCorruptionEventID";
    }
}
