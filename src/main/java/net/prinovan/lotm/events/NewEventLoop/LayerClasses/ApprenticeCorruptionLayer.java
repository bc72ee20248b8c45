/*
 * Runs each server tick for an entity with Apprentice corruption and applies escalating effects by
 * band. At 50–69% it sends fog to players and makes mobs drop distant targets, and 60–69% can also
 * trigger a 100-tick ability-cancel timer. At 70–89% it pulls nearby monsters to the entity, and
 * 80–89% also seals the entity in a spatial cage. At 90% or more it may kill. A per-entity timer
 * in persistent data, together with the corruption value, decides when the layer unregisters
 * itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.ClientFogDataS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class ApprenticeCorruptionLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        Level level = caster.level();
        if (caster.level().isClientSide()) return;

        CompoundTag tag = caster.getPersistentData();
        // The timer is read before it is decremented, and the removal check uses that
        // pre-decrement value. It keeps falling below zero every tick, with no floor.
        int corruptionCancelAbilityTimer = tag.getInt("apprenticeCorruptionCancelAbility");
        tag.putInt("apprenticeCorruptionCancelAbility", corruptionCancelAbilityTimer - 1);
        BeyonderClass apprenticeClass = BeyonderClassInit.APPRENTICE.get();
        // Matching the Apprentice pathway at sequence 2 wipes corruption to 0, so the percentage
        // read next is 0.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(caster,apprenticeClass,2)) {
            BeyonderUtil.setCorruption(caster,apprenticeClass,0);
        }
        int corruptionPercentage = BeyonderUtil.getCorruptionPercent(caster,apprenticeClass);
        // Corruption drops by one point every 200 ticks, whatever the band.
        if (caster.tickCount % 200 == 0) {
           BeyonderUtil.subtractCorruption(caster,apprenticeClass,1);
        } if (corruptionPercentage >= 90) {
            if (caster.tickCount % 10 == 0) {
                double corruptionChance = Math.random();
                if (corruptionChance > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(caster);
                    caster.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            }
        } else if (corruptionPercentage >= 80) {
            // The flag is local, so it resets every tick. It only stops both actions firing on the
            // same tick.
            boolean hasPerformedAction = false;
            // 2400 is a multiple of 1200, so on those ticks the caster is caged and the monster
            // pull is skipped. Pulls then happen at 1200, 3600 and so on.
            if (caster.tickCount % 2400 == 0 && !hasPerformedAction) {
                SpatialCageEntity.setSealed(caster, caster, 1, 200);
                hasPerformedAction = true;
            } if (caster.tickCount % 1200 == 0 && !hasPerformedAction) {
                // Teleports up to five random monsters from the nearby list onto the caster. Each
                // chosen one is removed from the list so it cannot be picked twice, and fewer move
                // if fewer exist.
                List<Monster> entities = BeyonderUtil.getEntitiesNearby(caster, Monster.class, 100);
                if (!entities.isEmpty()) {
                    Monster monster1 = entities.get(level.random.nextInt(entities.size()));
                    monster1.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                    entities.remove(monster1);

                    if (!entities.isEmpty()) {
                        Monster monster2 = entities.get(level.random.nextInt(entities.size()));
                        monster2.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                        entities.remove(monster2);
                    }

                    if (!entities.isEmpty()) {
                        Monster monster3 = entities.get(level.random.nextInt(entities.size()));
                        monster3.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                        entities.remove(monster3);
                    }

                    if (!entities.isEmpty()) {
                        Monster monster4 = entities.get(level.random.nextInt(entities.size()));
                        monster4.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                        entities.remove(monster4);
                    }

                    if (!entities.isEmpty()) {
                        Monster monster5 = entities.get(level.random.nextInt(entities.size()));
                        monster5.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                        entities.remove(monster5);
                    }
                }
            }
        } else if (corruptionPercentage >= 70) {
            // In this band only one random nearby monster is pulled every 1200 ticks.
            if (caster.tickCount % 1200 == 0) {
                List<Monster> nearbyMonsters = BeyonderUtil.getEntitiesNearby(caster, Monster.class, 100);
                if (!nearbyMonsters.isEmpty()) {
                    Monster monster1 = nearbyMonsters.get(level.random.nextInt(nearbyMonsters.size()));
                    monster1.teleportTo(caster.getX(), caster.getY(), caster.getZ());
                }
            }
        } else if (corruptionPercentage >= 60) {
            // Players get a fog packet with value 60 every 600 ticks. A mob instead drops its
            // target whenever the target is more than 10 blocks away.
            if (caster.tickCount % 600 == 0 && caster instanceof ServerPlayer player) {
                LOTMNetworkHandler.sendToPlayer(new ClientFogDataS2C(60), player);
            } else if (caster instanceof Mob mob) {
                if (mob.getTarget() != null) {
                    if (mob.distanceTo(mob.getTarget()) > 10) {
                        mob.setTarget(null);
                    }
                }
            }
            // Once per second, a random draw equal to 1 out of range 30 arms the timer for 100
            // ticks. This keeps the layer registered until the timer runs out.
            if (caster.tickCount % 20 == 0) {
                int randomNum = (int) BeyonderUtil.getRandomInRange(30);
                if (randomNum == 1) {
                    tag.putInt("apprenticeCorruptionCancelAbility", 100);
                }
            }

        } else if (corruptionPercentage >= 50) {
            if (caster.tickCount % 600 == 0 && caster instanceof ServerPlayer player) {
                LOTMNetworkHandler.sendToPlayer(new ClientFogDataS2C(60), player);
            } else if (caster instanceof Mob mob) {
                if (mob.getTarget() != null) {
                    if (mob.distanceTo(mob.getTarget()) > 10) {
                        mob.setTarget(null);
                    }
                }
            }
        } else {
            // The layer unregisters only when both the cancel timer has run out and the stored
            // corruption is zero or less.
            if (corruptionCancelAbilityTimer <= 0 && BeyonderUtil.getCorruption(caster, apprenticeClass) <= 0) {
                EventManager.removeFromRegularLoop(caster, EFunctions.APPRENTICE_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "ApprenticeCorruptionEventID";
    }
}
