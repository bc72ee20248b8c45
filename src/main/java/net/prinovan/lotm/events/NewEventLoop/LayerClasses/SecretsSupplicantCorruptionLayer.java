/*
 * Drives Secrets Supplicant corruption on the server each tick, using the reset, decay, band and
 * self-removal steps of the other corruption layers plus band effects kept in persistent data.
 * From 50 to 89 percent, health is capped at 80 percent of max. Higher bands add a periodic shadow
 * trap, a falling BlackEntity, or a kill compulsion whose state lives in the ssCorruptionMustKill
 * and ssCorruptionKillTimer tags. Those two tags are cleared when corruption runs out and the
 * layer removes itself.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;

public class SecretsSupplicantCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.level().isClientSide()) {
            BeyonderClass pathway = BeyonderClassInit.SECRETSSUPPLICANT.get();
            CompoundTag tag = living.getPersistentData();
            // Both values are read before the timer logic below writes them, so a flag set on this
            // tick is acted on from the next tick.
            boolean mustKill = tag.getBoolean("ssCorruptionMustKill");
            int killTimer = tag.getInt("ssCorruptionKillTimer");
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
                BeyonderUtil.setCorruption(living, pathway, 0);
            }
            int percent = BeyonderUtil.getCorruptionPercent(living, pathway);
            if (living.tickCount % 200 == 0) {
                BeyonderUtil.subtractCorruption(living, pathway, 1);
            }
            if (percent >= 90) {
                if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            } else if (percent >= 80) {
                // Caps health at 80 percent of max; for example, a max of 20 gives a ceiling of
                // 16. The same cap repeats in every band from 50 to 89.
                if (living.getHealth() > living.getMaxHealth() * 0.8f) {
                    living.setHealth(living.getMaxHealth() * 0.8f);
                }
                if (living.tickCount % 900 == 0) {
                    // Every 900 ticks the shadow trap values are written first, then the shadow
                    // manipulation tick layer is added to the loop for this entity.
                    tag.putInt("shadowTrapStart", 30);
                    tag.putInt("shadowTrapDamage", 50);
                    EventManager.addToRegularLoop(living, EFunctions.SHADOW_MANIPULATION_TICK.get());
                }
            } else if (percent >= 70) {
                if (living.getHealth() > living.getMaxHealth() * 0.8f) {
                    living.setHealth(living.getMaxHealth() * 0.8f);
                }
                if (living.tickCount % 1200 == 0) {
                    // Every 1200 ticks this spawns a 10 by 10 by 0.5 BlackEntity with damage 10
                    // and a max life of 100, placed 20 blocks above the entity.
                    BlackEntity blackEntity = new BlackEntity(EntityInit.BLACK_ENTITY.get(), living.level());
                    int damage = 10;
                    blackEntity.setMaxLife(100);
                    blackEntity.setLength(damage);
                    blackEntity.setWidth(damage);
                    blackEntity.setHeight(0.5f);
                    blackEntity.setDamage(damage);
                    blackEntity.setShadow(true);
                    blackEntity.setCrush(true);
                    blackEntity.teleportTo(living.getX(), living.getY() + 20, living.getZ());
                    living.level().addFreshEntity(blackEntity);
                }
            } else if (percent >= 60) {
                if (living.getHealth() > living.getMaxHealth() * 0.8f) {
                    living.setHealth(living.getMaxHealth() * 0.8f);
                }
                // A missing tag reads as 0, so with no timer stored the kill flag is set on the
                // first tick in this band. Otherwise the timer counts down by one per tick.
                if (killTimer == 0) {
                    tag.putBoolean("ssCorruptionMustKill", true);
                } else {
                    tag.putInt("ssCorruptionKillTimer", killTimer-1);
                }
                if (mustKill) {
                    // Copies are exempt. For all other entities the pressure fires every 30 ticks
                    // and ends with 1 magic damage whatever the entity type.
                    if (!BeyonderUtil.isCopy(living)) {
                        if (living.tickCount % 30 == 0) {
                            if (living instanceof Player player) {
                                // The true argument shows the message on the action bar rather
                                // than in chat.
                                player.displayClientMessage(Component.literal("You have to sacrifice a creature to stop the pain").withStyle(ChatFormatting.RED).withStyle(ChatFormatting.BOLD), true);
                            } else if (living instanceof Mob mob) {
                                LivingEntity nearestTarget = null;
                                double nearestDistance = Double.MAX_VALUE;
                                // Picks the closest non-allied living entity within 16 blocks by
                                // squared distance, skipping the mob itself. With no candidate,
                                // the target is set to null.
                                for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(mob, LivingEntity.class, 16)) {
                                    if (entity == mob) continue;
                                    if (BeyonderUtil.areAllies(mob, entity)) continue;
                                    double distance = mob.distanceToSqr(entity);
                                    if (distance < nearestDistance) {
                                        nearestDistance = distance;
                                        nearestTarget = entity;
                                    }
                                }
                                mob.setTarget(nearestTarget);
                            }
                            living.hurt(living.damageSources().magic(), 1f);

                        }
                    }
                }

            } else if (percent >= 50) {
                if (living.getHealth() > living.getMaxHealth() * 0.8f) {
                    living.setHealth(living.getMaxHealth() * 0.8f);
                }
            } else if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                // The kill flag and timer are reset only here, when corruption is gone, so a flag
                // set at 60 percent stays set if corruption falls to a lower band.
                tag.putInt("ssCorruptionKillTimer", 0);
                tag.putBoolean("ssCorruptionMustKill", false);
                EventManager.removeFromRegularLoop(living, EFunctions.SECRETSSUPPLICANT_CORRUPTION.get());
            }
        }
    }

    @Override
    public String getID() {
        return "SecretsSupplicantCorruptionEventID";
    }
}
