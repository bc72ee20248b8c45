/*
 * Runs each server tick for an entity carrying Sailor corruption. It reads the entity's corruption
 * percent and applies one escalating penalty band, then runs an acidic rain pulse driven by a
 * counter in the entity's persistent data. A Sequence 2 Sailor has its corruption zeroed first,
 * and corruption drops by one every 200 ticks. The bands are checked from the top, so only the
 * highest matching one fires. Once corruption is at or below zero and the percent is under 50, the
 * layer takes itself out of the regular loop through EventManager.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.AcidicRain;
import net.prinovan.lotm.util.BeyonderUtil;

public class SailorCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (!living.level().isClientSide()) {
            CompoundTag tag = living.getPersistentData();
            // Read once at the start of the tick, so a counter written by the 80 percent band
            // below only triggers the rain pass from the next tick on.
            int acidicRain = tag.getInt("sailorCorruptionAcidicRain");
            BeyonderClass pathway = BeyonderClassInit.SAILOR.get();
            // A Sailor at Sequence 2 is exempt: corruption is forced to 0 on every tick before
            // anything else runs.
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
                BeyonderUtil.setCorruption(living, pathway, 0);
            }
            // The band is chosen from the percent read before this tick's decay step, so a
            // subtraction made on the same tick only shows on the next one.
            int percent = BeyonderUtil.getCorruptionPercent(living, pathway);
            if (living.tickCount % 200 == 0) {
                // At 20 ticks per second this removes one point every 10 seconds.
                BeyonderUtil.subtractCorruption(living, pathway, 1);
            }
            if (percent >= 90) {
                // Checked every 10 ticks with roughly a one in ten chance, so death comes on
                // average after about 100 ticks in this band. The message is sent after the kill
                // call.
                if (living.tickCount % 10 == 0 && Math.random() > 0.9) {
                    BeyonderUtil.killIgnoringAttackEvents(living);
                    living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
                }
            } else if (percent >= 80) {
                if (living.tickCount % 1200 == 0) {
                    // Stores 200 in the acidic rain counter once every 1200 ticks. The rain pass
                    // below runs on any tick where the stored value is at least 1.
                    tag.putInt("sailorCorruptionAcidicRain", 200);
                }
                if (living.tickCount % 5 == 0) {
                    // Every 5 ticks, each living entity within 30 blocks may be struck by an 8
                    // damage bolt placed at its position, and any struck Mob is turned to target
                    // the corrupted entity.
                    for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 30)) {
                        if (BeyonderUtil.getRandomInRange(10f) <= 2) {
                            LightningBolt lightningBolt = new LightningBolt(EntityType.LIGHTNING_BOLT, livingEntity.level());
                            lightningBolt.setDamage(8);
                            if (livingEntity instanceof Mob mob) {
                                mob.setTarget(living);
                            }
                            lightningBolt.setPos(livingEntity.position());
                            livingEntity.level().addFreshEntity(lightningBolt);
                        }
                    }
                }
            } else if (percent >= 70) {
                if (living.tickCount % 5 == 0) {
                    for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 30)) {
                        // Unlike the band above, the random value is truncated to int and must
                        // equal exactly 2, so only results from 2 up to just under 3 call down a
                        // bolt.
                        if ((int) BeyonderUtil.getRandomInRange(10f) == 2) {
                            LightningBolt lightningBolt = new LightningBolt(EntityType.LIGHTNING_BOLT, livingEntity.level());
                            lightningBolt.setDamage(8);
                            if (livingEntity instanceof Mob mob) {
                                mob.setTarget(living);
                            }
                            lightningBolt.setPos(livingEntity.position());
                            livingEntity.level().addFreshEntity(lightningBolt);
                        }
                    }
                }
            } else if (percent >= 60) {
                BeyonderUtil.forceAutoAttack(living, 80, true);
            } else if (percent >= 50) {
                BeyonderUtil.forceAutoAttack(living, 100, false);
            } else if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                EventManager.removeFromRegularLoop(living, EFunctions.SAILOR_CORRUPTION.get());
            }
            if (acidicRain >= 1) {
                // Inner ring of 10 blocks: 6 damage, armor wear for players, and a 60 tick Poison
                // at amplifier 1. The Poison is applied unless the entity already has Poison at
                // amplifier 1 or higher.
                for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 10)) {
                    entity.hurt(BeyonderUtil.genericSource(living, entity), 6f);
                    if (entity instanceof Player player) {
                        AcidicRain.damagePlayerArmor(player, 10);
                    }
                    if (entity.hasEffect(MobEffects.POISON)) {
                        int poisonAmp = entity.getEffect(MobEffects.POISON).getAmplifier();
                        if (poisonAmp == 0) {
                            BeyonderUtil.applyMobEffect(entity, MobEffects.POISON, 60, 1, false, false);
                        }
                    } else {
                        BeyonderUtil.applyMobEffect(entity, MobEffects.POISON, 60, 1, false, false);
                    }
                }
                // Outer ring of 30 blocks: Poison at amplifier 2 for 60 ticks, applied when there
                // is no Poison or when the current amplifier is 2 or lower, including an existing
                // amplifier 2.
                for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 30)) {
                    if (entity.hasEffect(MobEffects.POISON)) {
                        int poisonAmp = entity.getEffect(MobEffects.POISON).getAmplifier();
                        if (poisonAmp <= 2) {
                            BeyonderUtil.applyMobEffect(entity, MobEffects.POISON, 60, 2, false, false);
                        }
                    } else {
                        BeyonderUtil.applyMobEffect(entity, MobEffects.POISON, 60, 2, false, false);
                    }
                }
            }
        }
    }

    @Override
    public String getID() {
        return "SailorCorruptionEventID";
    }
}
