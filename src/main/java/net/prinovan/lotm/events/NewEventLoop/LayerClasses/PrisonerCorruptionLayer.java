/*
 * Runs on the server each loop tick for an entity with Prisoner corruption: it decays that
 * corruption, risks death while the percentage is high, and leaves the regular loop once none is
 * left.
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

public class PrisonerCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.level().isClientSide()) {
            BeyonderClass beyonderClass = BeyonderClassInit.PRISONER.get();
            // At Prisoner sequence 2, corruption is wiped on every tick, which lets the removal
            // branch below end this layer.
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(entity, beyonderClass, 2)) {
                BeyonderUtil.setCorruption(entity, beyonderClass, 0);
            }
            // The percent is read before the decay below, so this tick's decisions use the value
            // from before the decay.
            int corruption = BeyonderUtil.getCorruptionPercent(entity, beyonderClass);
            if (entity.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(entity, beyonderClass, 1);
            }
            if (corruption >= 90) {
                // It rolls once every 10 ticks with a 10% chance, so a death comes about once per
                // 100 ticks on average at 90 percent or above.
                if (entity.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(entity);
                    entity.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            } else if (corruption < 80 && corruption < 70 && corruption < 60 && corruption < 50 && BeyonderUtil.getCorruption(entity, beyonderClass) <= 0) {
                // This is reached only when the percent is under 50 and the raw corruption is zero
                // or less; between 50 and 89 the layer just keeps decaying.
                EventManager.removeFromRegularLoop(entity, EFunctions.PRISONER_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "PrisonerCorruptionEventID";
    }
}
