/*
 * Server-side corruption upkeep for the Mystery Pryer pathway: sequence 2 holders are reset to
 * zero, corruption decays by 1 every 200 ticks, and at 90% or more every tenth tick carries a 10%
 * chance of death. Below 90% the layer unregisters itself once corruption is gone.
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

public class MysteryPryerCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        BeyonderClass pathway = BeyonderClassInit.MYSTERYPRYER.get();
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }
        // Read before the 200-tick decay, so this tick's threshold check ignores that subtraction.
        int corruptionPercentage = BeyonderUtil.getCorruptionPercent(living, pathway);
        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, pathway, 1);
        }
        if (corruptionPercentage >= 90){
            if (living.tickCount % 10 == 0 && Math.random() > .9) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
            }
        } else {
            // The chained comparisons reduce to below 50%; removal also needs raw corruption of 0
            // or less, so from 50% to 89% the layer keeps running without any other effect.
            if (corruptionPercentage < 80 && corruptionPercentage < 70 && corruptionPercentage < 60 && corruptionPercentage < 50 && BeyonderUtil.getCorruption(living, pathway) <= 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.MYSTERYPRYER_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "MysteryPryerCorruptionEventID";
    }

}
