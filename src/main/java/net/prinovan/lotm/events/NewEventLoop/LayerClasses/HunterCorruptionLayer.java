/*
 * Manages Hunter pathway corruption on the server each tick. A Hunter at sequence 2 has corruption
 * reset to zero each tick, and every 200 ticks of the entity's tick count corruption drops by one
 * point. At 90 percent or more, the entity has roughly a one-in-ten chance every 10 ticks of being
 * killed with a message. The layer leaves the loop once the percent is below 50 and raw corruption
 * is zero or less.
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

public class HunterCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) {
            return;
        }
        BeyonderClass hunter = (BeyonderClass) BeyonderClassInit.HUNTER.get();
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, hunter, 2)) {
            BeyonderUtil.setCorruption(living, hunter, 0);
        }
        // The percent is read after the sequence-2 reset but before the periodic decay, so the
        // thresholds below see this tick's value before decay.
        int percent = BeyonderUtil.getCorruptionPercent(living, hunter);
        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, hunter, 1);
        }
        if (percent >= 90) {
            if (living.tickCount % 10 == 0) {
                // With one check every 10 ticks and about a 10% chance each, death comes on
                // average after about 100 ticks at 90% or higher.
                if (Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            }
        } else if (percent < 80 && percent < 70 && percent < 60 && percent < 50 && BeyonderUtil.getCorruption(living, hunter) <= 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.HUNTER_CORRUPTION.get());
        }
    }

    @Override
    public String getID() {
        return "HunterCorruptionEventID";
    }
}
