/*
 * Manages Sleepless-pathway corruption on the server each time it runs. It zeroes corruption at
 * sequence 2, lowers it by one every 200 ticks, and may kill the entity while the percentage is 90
 * or more. Once corruption is gone it removes itself from the regular loop.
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

public class SleeplessCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        BeyonderClass pathway = BeyonderClassInit.SLEEPLESS.get();
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }

        int corruption = BeyonderUtil.getCorruptionPercent(living, pathway);
        // The percent is read before this decay, so the checks below see the value from before the
        // subtraction. Decay lands only on ticks divisible by 200, such as 400 and 600.
        if (living.tickCount % 200 == 0) BeyonderUtil.subtractCorruption(living, pathway, 1);
        if (corruption >= 90) {
            // Only every tenth tick rolls, and Math.random() above 0.9 is about a 10% chance. At
            // 90% or more, the kill therefore comes on average once per 100 ticks, and the message
            // is sent after the kill call.
            int chance = living.tickCount % 10 == 0 ? 1 : 0;
            if (chance == 1) {
                double random = Math.random();
                if (random > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            }
        } else if (corruption < 80 && corruption < 70 && corruption < 60 && corruption < 50 && BeyonderUtil.getCorruption(living, pathway) <= 0) {
            // Removal needs the percentage under 50 and the raw corruption at or below 0. Between
            // 50 and 89 percent the layer keeps running, and only the slow decay applies.
            EventManager.removeFromRegularLoop(living, EFunctions.SLEEPLESS_CORRUPTION.get());
        }
    }

    @Override
    public String getID() {
        return "SleeplessCorruptionEventID";
    }
}
