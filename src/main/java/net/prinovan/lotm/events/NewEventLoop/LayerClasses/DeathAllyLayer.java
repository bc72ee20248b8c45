/*
 * Counts down the alliedWithDeathTimer value in persistent data, one step every 20 ticks. An
 * entity whose timer is at 5 loses about one point per second. A point is skipped only when the
 * allies loop finds a passing check. At zero, or with the key missing, the layer leaves the
 * regular loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class DeathAllyLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        CompoundTag persistentData = living.getPersistentData();

        // A missing key reads as 0, which sends the entity straight to the removal branch.
        int alliedWithDeathTimer = persistentData.getInt("alliedWithDeathTimer");

        if (alliedWithDeathTimer >= 1) {
            boolean shouldDecrement = true;
            // Outside every twentieth tick, nothing changes, so one point of the timer covers 20
            // ticks.
            if (living.tickCount % 20 == 0) {
                List<LivingEntity> nearbyEntities = BeyonderUtil.getAllies(living);
                // With no allies the loop body never runs, so the flag stays true and the timer
                // drops by one.
                for (LivingEntity livingEntity : nearbyEntities) {
                    if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, BeyonderClassInit.CORPSECOLLECTOR.get(), 0)) {
                        shouldDecrement = false;
                        // The first passing check is enough to hold the timer for this step.
                        break;
                    }
                }
                if (shouldDecrement) {
                    persistentData.putInt("alliedWithDeathTimer", alliedWithDeathTimer - 1);
                }
            }
        } else {
            EventManager.removeFromRegularLoop(living, EFunctions.DEATH_ALLY.get());
        }
    }

    @Override
    public String getID() {
        return "DeathAllyEventID";
    }
}
