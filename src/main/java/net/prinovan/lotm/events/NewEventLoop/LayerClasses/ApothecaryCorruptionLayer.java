/*
 * Runs once per tick for an entity carrying Apothecary corruption, on the server only. Each pass
 * can reset the corruption, lets it decay slowly, and at 90% or more may kill the entity outright.
 * Once the level falls below 50% and the stored corruption reaches zero, the layer removes itself
 * from the EventManager's regular loop. The 50–89% bands take no action.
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

public class ApothecaryCorruptionLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        if (caster.level().isClientSide()) return;
        BeyonderClass apothecaryClass = BeyonderClassInit.APOTHECARY.get();
        // If the entity matches the Apothecary pathway at sequence 2, its corruption is wiped to 0
        // before the percentage is read. That same tick then lands in the final branch and
        // unregisters the layer.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(caster,apothecaryClass,2)) {
            BeyonderUtil.setCorruption(caster,apothecaryClass,0);
        }

        int corruptionPercentage = BeyonderUtil.getCorruptionPercent(caster,apothecaryClass);
        // Decay is one point every 200 ticks, which is every 10 seconds at 20 ticks per second.
        if (caster.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(caster,apothecaryClass,1);
        }
        if (corruptionPercentage >= 90) {
            if (caster.tickCount % 10 == 0) {
                double corruptionChance = Math.random();
                // The roll happens every 10 ticks and succeeds only above 0.9, so roughly one roll
                // in ten. With two rolls per second, death comes after about 100 ticks on average.
                if (corruptionChance > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(caster);
                    caster.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            }
        } else if (corruptionPercentage >= 80) {
        } else if (corruptionPercentage >= 70) {
        } else if (corruptionPercentage >= 60) {

        } else if (corruptionPercentage >= 50) {

        } else {
            // The raw corruption value, not the rounded percentage, decides removal, so a small
            // remainder keeps the layer ticking.
            if (BeyonderUtil.getCorruption(caster,apothecaryClass) <= 0) {
                EventManager.removeFromRegularLoop(caster, EFunctions.APOTHECARY_CORRUPTION.get());
            }

        }
    }

    @Override
    public String getID() {
        return "ApothecaryCorruptionEventID";
    }
}
