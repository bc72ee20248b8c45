/*
 * Runs Lawyer-pathway corruption on the server each tick. A sequence-2 Lawyer has corruption
 * forced to 0. Otherwise corruption drops by 1 every 200 ticks. At 90% or more, there is a random
 * chance of death every 10 ticks. The layer removes itself once the percentage is below 50 and the
 * raw value is at or below zero.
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

public class LawyerCorruptionLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity livingEntity = event.getEntity();
        if (!livingEntity.level().isClientSide()) {
            final BeyonderClass pathway = BeyonderClassInit.LAWYER.get();
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(livingEntity, pathway, 2)) {
                BeyonderUtil.setCorruption(livingEntity, pathway, 0);
            }
            // The percentage is read before this tick's every-200-tick decrement, so it does not
            // reflect that subtraction.
            int corruptionPercent = BeyonderUtil.getCorruptionPercent(livingEntity, pathway);
            if (livingEntity.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(livingEntity, pathway, 1);
            }
            if (corruptionPercent >= 90) {
                // This rolls about a 10% chance on every 10th tick. A value of 90% or more
                // therefore kills, on average, after roughly 100 ticks.
                if (livingEntity.tickCount % 10 == 0 && Math.random() > 0.90) {
                    BeyonderUtil.killIgnoringAttackEvents(livingEntity);
                    livingEntity.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity")
                        .withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            } else if (corruptionPercent < 80 && corruptionPercent < 70
                    && corruptionPercent < 60 && corruptionPercent < 50
                    && BeyonderUtil.getCorruption(livingEntity, pathway) <= 0) {
                EventManager.removeFromRegularLoop(livingEntity, EFunctions.LAWYER_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "LawyerCorruptionEventID";
    }
}
