/*
 * Runs a two-phase holy oath from the persistent counters "holyOathTimer" and "holyOathActive".
 * While the timer is positive, each tick draws a gold ring at the entity's feet and counts down.
 * On the tick it reaches zero, completeOath sets the active counter to the ability's damage value
 * and grants strength, speed and resistance for that many ticks. The active counter then counts
 * down, and the layer leaves the loop once both counters read zero.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

public class HolyOathTickLayer implements IFunction {
    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag data = living.getPersistentData();
        int timer = data.getInt("holyOathTimer");
        int active = data.getInt("holyOathActive");

        if (timer >= 1) {
            spawnHolyGlyph(living);
            int newTimer = timer - 1;
            data.putInt("holyOathTimer", newTimer);
            if (newTimer == 0) {
                completeOath(living);
            }
        }
        if (active >= 1) {
            data.putInt("holyOathActive", active - 1);
        }

        // This check uses the values read before this tick's updates. The tick that completes the
        // oath (timer read as 1) therefore stays registered, and removal comes on a later tick.
        if (timer == 0 && active == 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.HOLY_OATH.get());
        }
    }

    private void spawnHolyGlyph(LivingEntity player) {
        Level level = player.level();
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Glyphs are drawn only on even tick counts, which halves the particle packets sent.
        if (player.tickCount % 2 != 0) {
            return;
        }
        double radius = 1.2;
        int points = 20;
        DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.0f);
        for (int i = 0; i < points; i++) {
            // Twenty points are spaced evenly around a 1.2-block circle, 18 degrees apart.
            double angle = (Math.PI * 2.0 / points) * i;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            serverLevel.sendParticles(gold, x, player.getY() + 0.05, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private void completeOath(LivingEntity player) {
        CompoundTag data = player.getPersistentData();
        // The truncated damage value serves both as the effect duration in ticks and as the
        // starting active count.
        int damage = (int) BeyonderUtil.getDamage(player, ItemInit.HOLY_OATH.get());
        data.putInt("holyOathTimer", 0);
        data.putInt("holyOathActive", damage);

        // Lower sequence numbers give a stronger amplifier: 0 and 1 give 3, 2 to 4 give 2, and
        // every other value gives 1.
        int amplifier = switch (BeyonderUtil.getSequence(player)) {
            case 0, 1 -> 3;
            case 2, 3, 4 -> 2;
            case 5, 6, 7 -> 1;
            default -> 1;
        };

        BeyonderUtil.applyMobEffect(player, MobEffects.DAMAGE_BOOST, damage, amplifier, true, true);
        BeyonderUtil.applyMobEffect(player, MobEffects.MOVEMENT_SPEED, damage, amplifier, true, true);
        BeyonderUtil.applyMobEffect(player, MobEffects.DAMAGE_RESISTANCE, damage, amplifier, true, true);

        if (player instanceof Player pPlayer) {
            pPlayer.displayClientMessage(Component.literal("Your prayer is heard. Divine power fills your body.").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD), true);
        }
    }

    @Override
    public String getID() {
        return "HolyOathTick";
    }
}
