package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.MisfortuneBestowal;
import net.prinovan.lotm.util.BeyonderUtil;

public class MonsterCorruptionLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        if (living.level().isClientSide()) return;
        CompoundTag persistentData = living.getPersistentData();
        // Read once before any write below, so the countdown at the end works on last tick's value
        // even when a band stores 200 during this tick.
        int monsterCorruptionMessages = persistentData.getInt("monsterCorruptionMessages");
        BeyonderClass pathway = BeyonderClassInit.MONSTER.get();
        // Sequence 2 of this pathway carries no corruption; the reset runs before the percentage
        // is read, so it counts on this same tick.
        if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(living, pathway, 2)) {
            BeyonderUtil.setCorruption(living, pathway, 0);
        }
        // Taken before the 200-tick decay, so this tick's band ignores that subtraction.
        int corruptionPercentage = BeyonderUtil.getCorruptionPercent(living, pathway);
        if (living.tickCount % 200 == 0) {
            BeyonderUtil.subtractCorruption(living, pathway, 1);
        }
        if (corruptionPercentage >= 90) {
            // Rolled every 10 ticks with a 10% chance (random above 0.9), so on average one roll
            // in ten succeeds, about once per 100 ticks.
            if (living.tickCount % 10 == 0 && Math.random() > .9) {
                BeyonderUtil.killIgnoringAttackEvents(living);
                living.sendSystemMessage(Component.literal("Your corruption value was too high, and you got turned into a corrupted entity").withStyle(ChatFormatting.DARK_RED).withStyle(ChatFormatting.BOLD));
            }
        } else if (corruptionPercentage >= 80) {
            // Bands 50–89% only arm the countdown every 1000 or 1200 ticks; the stored 200
            // survives only if last tick's counter was 0, otherwise the decrement below overwrites
            // it with old value minus one.
            if (living.tickCount % 1000 == 0) {
                persistentData.putInt("monsterCorruptionMessages", 200);
            }
        } else if (corruptionPercentage >= 70) {
            if (living.tickCount % 1200 == 0) {
                persistentData.putInt("monsterCorruptionMessages", 200);
            }
        } else if (corruptionPercentage >= 60) {
            if (living.tickCount % 1000 == 0) {
                persistentData.putInt("monsterCorruptionMessages", 200);
            }
        } else if (corruptionPercentage >= 50) {
            if (living.tickCount % 1200 == 0) {
                persistentData.putInt("monsterCorruptionMessages", 200);
            }
        } else {
            // The counter is zeroed here, but a still-running countdown overwrites that zero in
            // the decrement step below.
            if (BeyonderUtil.getCorruption(living, pathway) <= 0) {
                persistentData.putInt("monsterCorruptionMessages", 0);
                EventManager.removeFromRegularLoop(living, EFunctions.MONSTER_CORRUPTION.get());
            }
        }
        // Countdown: with 200 stored at tick T, later ticks read 200, 199 and so on, reaching 1 at
        // T+200 and storing 0, so effects run for 200 ticks.
        if (monsterCorruptionMessages >= 1) {
            persistentData.putInt("monsterCorruptionMessages", monsterCorruptionMessages - 1);
            // Only on the countdown's last tick (read value 1) and at 80% or more: living entities
            // within 30 blocks receive misfortune unless they are on this pathway at sequence 2 or
            // lower; the != check keeps the corrupted entity itself from getting the nearby
            // message.
            if (corruptionPercentage >= 80 && monsterCorruptionMessages == 1) {
                for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(living, LivingEntity.class, 30.0)) {
                    if (BeyonderUtil.getSequence(livingEntity) > 2 || !BeyonderUtil.currentPathwayMatchesNoException(livingEntity, pathway)) {
                        MisfortuneBestowal.misfortuneBestowal(livingEntity, living, false);
                        if (livingEntity != living) {
                            livingEntity.sendSystemMessage(Component.literal("You were bestowed with misfortune for being nearby " + living.getName().getString()).withStyle(ChatFormatting.RED));
                        }
                        // Hostile monsters among them also take 0.5 damage through
                        // BeyonderUtil.genericSource.
                        if (livingEntity instanceof Monster monster) {
                            monster.hurt(BeyonderUtil.genericSource(living, monster), 0.5f);
                        }
                    }
                }
            }
            // At 70% or more the entity also bestows misfortune on itself on the last tick, in
            // addition to the area effect at 80%.
            if (corruptionPercentage >= 70 && monsterCorruptionMessages == 1) {
                MisfortuneBestowal.misfortuneBestowal(living, living, false);
            }
            if (corruptionPercentage >= 60) {
                if (living instanceof ServerPlayer player) {
                    if (monsterCorruptionMessages >= 101) {
                        BeyonderUtil.applyMobEffect(player, MobEffects.DARKNESS, 100, 1, false, false);
                    }
                    BeyonderUtil.setColorOverlay(player, 60, 0.5f, 255, 0, 0);
                    BeyonderUtil.forceLookAtPosition(player, new Vec3(player.getX(), player.getY() - 100.0, player.getZ()), true);
                    player.displayClientMessage(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY), true);
                    player.sendSystemMessage(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY));
                    player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY)));
                } else if (living instanceof Mob mob) {
                    BeyonderUtil.forceLookAtPos(living, new BlockPos((int) mob.getX(), (int) (mob.getY() - 100.0), (int) mob.getZ()));
                    BeyonderUtil.applyStun(mob, 10);
                }
            } else {
                if (living instanceof ServerPlayer player) {
                    BeyonderUtil.setColorOverlay(player, 60, 0.5f, 255, 0, 0);
                    player.displayClientMessage(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY), true);
                    player.sendSystemMessage(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY));
                    player.connection.send(new ClientboundSetTitleTextPacket(Component.literal("ouroboroswheeloffortunewillkeyoflight").withStyle(ChatFormatting.OBFUSCATED).withStyle(ChatFormatting.GRAY)));
                }
            }
        }
    }
    @Override
    public String getID() {
        return "MonsterCorruptionEventID";
    }
}
