/*
 * Handles Savant corruption on the server each tick. Sequence 2 Savants are reset to zero,
 * corruption decays by one every 200 ticks, and at 90 percent or more the entity may be killed and
 * sent a chat message. The 50 to 89 percent bands exist but do nothing here. When the percent is
 * under 50 and raw corruption is at or below zero, the layer unregisters itself.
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

public class SavantCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.level().isClientSide()) {
            BeyonderClass pathway = BeyonderClassInit.SAVANT.get();
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
                BeyonderUtil.setCorruption(living, pathway, 0);
            }
            // Read before this tick's decay, so the band below reflects the pre-decay value.
            int percent = BeyonderUtil.getCorruptionPercent(living, pathway);
            if (living.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(living, pathway, 1);
            }
            if (percent >= 90) {
                // About a 10 percent roll, made once every 10 ticks.
                if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            } else if (percent >= 80) {
            } else if (percent >= 70) {
            } else if (percent >= 60) {
            } else if (percent >= 50) {
            } else if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                // Reached only under 50 percent with no corruption left. A positive remainder
                // below 50 keeps the layer ticking so the decay continues.
                EventManager.removeFromRegularLoop(living, EFunctions.SAVANT_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "SavantCorruptionEventID";
    }
}
