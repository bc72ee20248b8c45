/*
 * Runs the Corpse Collector corruption effects each tick, only on the server, for an entity
 * registered in the event manager's regular loop. Each tick it zeroes corruption when the
 * pathway-and-sequence-2 check passes. It then reads the corruption percent, lowers raw corruption
 * by one every 200 ticks, and applies the penalty of the highest band reached, from 50 percent
 * upward. Below 50 percent, once raw corruption is at or below zero, the layer removes itself from
 * the loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;

public class CorpseCollectorCorruptionLayer implements IFunction
{

    @Override
    public void use(LivingTickEvent event)
    {
        LivingEntity living = event.getEntity();
        // Client-side ticks skip every step, so corruption is only read and changed on the server.
        if (!living.level().isClientSide())
        {
            BeyonderClass pathway = BeyonderClassInit.CORPSECOLLECTOR.get();

            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
                BeyonderUtil.setCorruption(living, pathway, 0);
            }

            // The percent is read after any zeroing above but before the decay below, so this
            // tick's band uses the value from before the decay.
            int corruptionPercent = BeyonderUtil.getCorruptionPercent(living, pathway);

            // This is one point of decay per 200 ticks, about ten seconds at the standard twenty
            // ticks per second.
            if (living.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(living, pathway, 1);
            }
            // The bands are tested from the top down and only the first match runs, so 85 percent
            // gets only the monster-aggro branch.
            if (corruptionPercent >= 90) {
                // The roll runs every 10 ticks and passes about one time in ten, so at 90 percent
                // or more a kill is expected after about 100 ticks on average.
                if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity")
                            .withStyle(ChatFormatting.DARK_RED)
                            .withStyle(ChatFormatting.BOLD));
                }
            } else if (corruptionPercent >= 80) {
                if (living.tickCount % 40 == 0) {
                    for (Monster monster : BeyonderUtil.getEntitiesNearby(living, Monster.class, 100)) {
                        // The undead-or-spirit test is made on the ticking entity, so its result
                        // is the same for every monster in the loop; monsters whose creator is
                        // this entity are left alone.
                        if (BeyonderUtil.isUndeadOrSpirit(living) && BeyonderUtil.getCreator(monster) != living) {
                            monster.setTarget(living);
                            monster.getNavigation().moveTo(living, 1.7f);
                        }
                    }
                }
            } else if (corruptionPercent >= 70) {
                // This runs once every 1600 ticks; the same key is set to 2 through the handler
                // and then written directly.
                if (living.tickCount % 1600 == 0) {
                    CompoundTag persistentData = living.getPersistentData();
                    CorruptionAndLuckHandler.setCalamityUndeadArmy(living, persistentData, 2);
                    persistentData.putInt("calamityUndeadArmy", 2);
                }
                // The Wither effect is reapplied every tick while in this band, so its 120-tick
                // duration never runs out.
                BeyonderUtil.applyMobEffect(living, MobEffects.WITHER, 120, 5, false, false);
            } else if (corruptionPercent >= 60) {
                // The 20-tick slowness is refreshed every tick, so it lasts only as long as the
                // entity stays in this band.
                BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false);
                BeyonderUtil.setSensitivity(living, 40, 0.8f);
            } else if (corruptionPercent >= 50) {
                BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 20, 1, false, false);
            } else {
                // This tests raw corruption rather than the percent, so the layer stays registered
                // until the decay above brings corruption down to zero.
                if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                    EventManager.removeFromRegularLoop(living, EFunctions.CORPSECOLLECTOR_CORRUPTION.get());
                }
            }

        }
    }

    @Override
    public String getID() {
        return "CorpseCollectorCorruptionEventID";
    }
}
