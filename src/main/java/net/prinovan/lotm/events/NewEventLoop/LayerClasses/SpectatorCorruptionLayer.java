/*
 * Runs on each server-side living tick for entities carrying Spectator corruption, and turns the
 * corruption percent into one escalating penalty band per tick. Corruption also drains by one
 * point every 200 ticks. Once corruption is gone, the layer takes itself out of the regular event
 * loop.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.spirit_data.OwnershipUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SpectatorCorruptionLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        Level level = living.level();
        // Client ticks return at once, so corruption values and penalties only change on the
        // server.
        if (level.isClientSide()) {return;}

        BeyonderClass pathway = BeyonderClassInit.SPECTATOR.get();
        // A Spectator at sequence 2 has corruption forced to zero on every tick, so it never
        // reaches any penalty band and soon unregisters.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }
        // The percent is read before the 200-tick drain below, so the band chosen this tick
        // reflects the value before subtraction.
        int percent = BeyonderUtil.getCorruptionPercent(living, pathway);

        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, pathway, 1);
        }

        // Bands are tested from the highest down, so exactly one applies per tick; at 90% or more,
        // each tenth tick has a 10% chance to kill.
        if (percent >= 90) {
            if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
            }
        } else if (percent >= 80) {
            // This roll is gated to every tenth tick and fires with a 2% chance; it applies awe
            // and then forcibly relocates every living entity found within 30 blocks.
            if (living.tickCount % 10 == 0 && Math.random() < .02) {
                BeyonderUtil.applyAwe(living, 60);

                List<LivingEntity> entitiesNearby = BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 30D);
                for (LivingEntity livingEntity : entitiesNearby) {
                    OwnershipUtils.forceMoveToRandomPosition(livingEntity, 40, 5, 400);
                }
            }
        } else if (percent >= 70) {
            if (living.tickCount % 10 == 0 && Math.random() < .01) {
                BeyonderUtil.applyAwe(living, 60);
            }
        } else if (percent >= 60) {
            // Unlike the bands above, 60–69% has no tick gate or roll, so the relocation is
            // attempted on every tick.
            OwnershipUtils.forceMoveToRandomPosition(living, 40, 5, 400);
        } else if (percent >= 50) {
            // The random value picks one effect: above 2.5 gives blindness, above 1.5 gives
            // darkness, and anything else gives nausea (confusion).
            float random = BeyonderUtil.getRandomInRange(3f);
            if (random > 2.5) {
                BeyonderUtil.applyMobEffect(living, MobEffects.BLINDNESS, 100, 1, false, false);
            } else if (random > 1.5){
                BeyonderUtil.applyMobEffect(living, MobEffects.DARKNESS, 100, 1, false, false);
            } else {
                BeyonderUtil.applyMobEffect(living, MobEffects.CONFUSION, 100, 1, false, false);
            }
        } else {
            // Below 50%, the layer only unregisters once the raw corruption is zero or less, so
            // the drain keeps running while some corruption remains.
            if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.SPECTATOR_CORRUPTION.get());
            }
        }

    }

    @Override
    public String getID() {
        return "SpectatorCorruptionEventID";
    }
}
