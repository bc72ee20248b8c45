/*
 * Runs one server-side tick of a channelled conversion kept in the caster's persistent data: a
 * countdown under "servantOfFaithChanneling" and a target UUID under "servantOfFaithTargetUUID".
 * Each call checks the caster, then the target and the range, shows progress, and lowers the
 * countdown by one. When the countdown reaches zero, finishConversion applies the result to the
 * target. Every exit, whether it succeeds or fails, ends in cleanup, which erases both keys and
 * takes this layer off the caster's regular loop so it stops being called.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.prinovan.lotm.beyonder.api.Faith;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.item.BeyonderAbilities.Bard.ServantOfFaith;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.FaithUtil;

/**
 * Per-tick logic for Servant of Faith's Conversion channel.
 */
public class ServantOfFaithChannelTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity caster = event.getEntity();
        // Only the server acts; on the client the call returns before the tag is read or changed.
        if (caster.level().isClientSide()) return;

        CompoundTag tag = caster.getPersistentData();
        int timer = tag.getInt("servantOfFaithChanneling");
        // A missing countdown reads as 0, so if no channel is running the layer just removes
        // itself and sends no message.
        if (timer <= 0) {
            cleanup(caster, tag);
            return;
        }

        // Death or any of the three listed control states on the caster cancels the channel.
        if (!caster.isAlive() || BeyonderUtil.hasStun(caster) || BeyonderUtil.hasAwe(caster) || BeyonderUtil.hasParalysis(caster)) {
            interrupt(caster, tag, "Conversion interrupted!");
            return;
        }

        if (!tag.hasUUID("servantOfFaithTargetUUID")) {
            interrupt(caster, tag, "Conversion target lost.");
            return;
        }

        LivingEntity target = BeyonderUtil.getLivingEntityFromUUID(caster.level(), tag.getUUID("servantOfFaithTargetUUID"));
        // Null means no living entity with that UUID was found in the caster's level.
        if (target == null || !target.isAlive()) {
            interrupt(caster, tag, "Conversion target is gone.");
            return;
        }

        // At exactly 14.0 blocks the target is still in range; any distance beyond that breaks the
        // channel.
        if (caster.distanceTo(target) > 14.0) {
            interrupt(caster, tag, "Moved too far from target — conversion broken.");
            return;
        }

        // A player target sees a bold gold action-bar line once every 20 calls; at timer 60 it
        // reads "3s remaining".
        if (timer % 20 == 0 && target instanceof Player tp) {
            tp.displayClientMessage(Component.literal("A fervent faith is being pressed upon you! ("
                    + (timer / 20) + "s remaining)")
                    .withStyle(ChatFormatting.GOLD).withStyle(ChatFormatting.BOLD), true);
        }
        // Every fifth call, three END_ROD particles appear at the target's mid-height.
        if (timer % 5 == 0 && caster.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.END_ROD,
                    target.getX(), target.getY() + target.getBbHeight() * 0.5, target.getZ(),
                    3, 0.3, 0.3, 0.3, 0.05);
        }

        // A countdown that starts at N completes on the Nth call, when 1 is written as 0.
        tag.putInt("servantOfFaithChanneling", timer - 1);
        if (timer - 1 == 0) {
            finishConversion(caster, target, tag);
        }
    }

    /**
     * A player target is made an ally and given a prayer, and any other living target has its
     * faith state set directly; both paths end with a particle sphere and cleanup.
     */
    private static void finishConversion(LivingEntity caster, LivingEntity target, CompoundTag casterTag) {
        int targetSeq = BeyonderUtil.getSequence(target);
        if (target instanceof Player) {
            BeyonderUtil.forceAlly(caster, target);
            // The third argument shrinks as the target's sequence rises: sequence 9 gives 0, and
            // sequence 5 gives (9 - 5) * 60 = 240.
            ServantOfFaith.applyPrayer(caster, target, (9 - targetSeq) * 60);
            if (caster instanceof Player p) {
                p.sendSystemMessage(Component.literal(target.getName().getString()
                        + " now fervently follows the Sun — they are bound to you.")
                        .withStyle(ChatFormatting.GREEN));
            }
            if (target instanceof Player tp) {
                tp.sendSystemMessage(Component.literal("Your heart has been turned — you fervently follow the Sun.")
                        .withStyle(ChatFormatting.GOLD));
            }
        } else {
            // A non-player target gets this faith, devotion 100 and 100 likeness toward the
            // caster.
            FaithUtil.setFaith(target, Faith.BARD);
            FaithUtil.setDevotion(target, 100);
            FaithUtil.addLikeness(target, caster, 100);
            if (caster instanceof Player p) {
                p.sendSystemMessage(Component.literal(target.getName().getString()
                        + " now fervently believes in the Sun.")
                        .withStyle(ChatFormatting.GREEN));
            }
        }

        if (target.level() instanceof ServerLevel serverLevel) {
            BeyonderUtil.createSphereOfParticlesFromCenter(serverLevel, target.position().add(0, target.getBbHeight() * 0.5, 0), ParticleTypes.END_ROD, 80, 2.5, 0.6f);
        }
        // Clearing the keys here ends the channel on the same call that finishes it.
        cleanup(caster, casterTag);
    }

    /**
     * Shared failure path: a red chat message goes to a player caster, then the same teardown runs
     * as after a normal finish.
     */
    private static void interrupt(LivingEntity caster, CompoundTag tag, String reason) {
        if (caster instanceof Player p) {
            p.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
        }
        cleanup(caster, tag);
    }

    private static void cleanup(LivingEntity caster, CompoundTag tag) {
        tag.remove("servantOfFaithChanneling");
        tag.remove("servantOfFaithTargetUUID");
        EventManager.removeFromRegularLoop(caster, EFunctions.SERVANT_OF_FAITH_CHANNEL.get());
    }

    @Override
    public String getID() {
        return "ServantOfFaithChannelTick";
    }
}
