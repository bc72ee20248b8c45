/*
 * Manages an entity's Bard-pathway corruption on the server each tick. Corruption is zeroed
 * whenever currentPathwayAndSequenceMatchesNoException matches Bard with 2, and it decays by 1
 * every 200 ticks. At 90 percent or more, a random chance kills the entity and sends a chat
 * message. The layer unregisters itself once the percent is below 50 and the raw corruption is at
 * most zero.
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

public class BardCorruptionLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        BeyonderClass pathway = BeyonderClassInit.BARD.get();
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }
        // The percent is read before this tick's decay, so the thresholds below use the value from
        // before the decay.
        final int percent = BeyonderUtil.getCorruptionPercent(living, pathway);
        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, pathway, 1);
        }
        if (percent >= 90) {
            // The check runs every 10 ticks with roughly a 10% chance each time, so a kill comes
            // after about 100 ticks on average.
            if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
            }
            return;
        } else {
            // The nested checks reduce to "percent below 50". Between 50 and 89 the layer simply
            // stays registered.
            if (percent < 80) {
                if (percent < 70) {
                    if (percent < 60) {
                        if (percent < 50) {
                            if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                                EventManager.removeFromRegularLoop(living, EFunctions.BARD_CORRUPTION.get());
                            }
                        }
                    }
                }
            }
        }


    }

    @Override
    public String getID() {
        return "BardCorruptionEventID";
    }
}
