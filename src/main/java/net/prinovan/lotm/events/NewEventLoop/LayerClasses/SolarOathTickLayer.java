/*
 * Drives the solar oath: a persistent "solarOathTimer" counts down while a gold ring of particles
 * is drawn. When it reaches zero, completeOath turns it into the "solarOathActive" counter (plus
 * "praiseTheSunActive" for Bards at sequence 2 or lower) and buffs nearby allies. Each pass also
 * counts those two counters down. The layer removes itself from the regular loop once all three
 * values were zero at the start of a pass.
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
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.joml.Vector3f;

public class SolarOathTickLayer implements IFunction {

    @Override
    public void use(LivingTickEvent event) {
        LivingEntity living = event.getEntity();
        CompoundTag tag = living.getPersistentData();

        // All three values are snapshotted here. The removal check at the end uses these
        // snapshots, not the values written during this pass.
        int timer = tag.getInt("solarOathTimer");
        int solarOathActive = tag.getInt("solarOathActive");
        int praiseTheSunActive = tag.getInt("praiseTheSunActive");

        if (timer >= 1) {
            spawnSolarGlyph(living);
            // direct sunlight makes the oath complete twice as fast
            boolean inSunlight = living.level().isDay() && living.level().canSeeSky(living.blockPosition());
            int decrement = inSunlight ? 2 : 1;
            // Clamping to 0 lets an odd timer still finish in sunlight: a timer of 1 minus 2
            // becomes 0, not -1, so completeOath still fires.
            int newTimer = Math.max(0, timer - decrement);
            tag.putInt("solarOathTimer", newTimer);
            if (newTimer == 0) {
                completeOath(living);
            }
        }

        // These counters decrement from their current stored values.
        if (tag.getInt("solarOathActive") >= 1) tag.putInt("solarOathActive", tag.getInt("solarOathActive") - 1);
        // On the completion pass, these decrements run right after completeOath wrote the full
        // duration, so the stored counters end one below it (600 becomes 599).
        if (tag.getInt("praiseTheSunActive") >= 1) tag.putInt("praiseTheSunActive", tag.getInt("praiseTheSunActive") - 1);

        // Because timer is the snapshot, the completion pass never removes the layer. A counter
        // that drops from 1 to 0 during this pass is only read as 0 on the next pass, which then
        // removes it.
        if (timer == 0 && solarOathActive == 0 && praiseTheSunActive == 0) {
            EventManager.removeFromRegularLoop(living, EFunctions.SOLAR_OATH.get());
        }
    }

    /**
     * Runs only on the server and on even ticks. It draws 20 points spaced 2π/20 (18 degrees)
     * apart, forming a ring of radius 1.2 just above the entity's feet.
     */
    private void spawnSolarGlyph(LivingEntity player) {
        if (!(player.level() instanceof ServerLevel serverLevel)) return;
        if (player.tickCount % 2 != 0) return;

        final double radius = 1.2D;
        final int points = 20;
        DustParticleOptions gold = new DustParticleOptions(new Vector3f(1.0f, 0.85f, 0.2f), 1.0f);

        for (int i = 0; i < points; i++) {
            double angle = (2.0 * Math.PI / points) * i;
            double x = player.getX() + Math.cos(angle) * radius;
            double z = player.getZ() + Math.sin(angle) * radius;
            serverLevel.sendParticles(gold, x, player.getY() + 0.05, z, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    /**
     * A Bard at sequence 2 or lower takes the Praise the Sun ability's damage value as the
     * duration; everyone else takes the Solar Oath value. The int cast truncates, so 600.9 becomes
     * 600.
     */
    private void completeOath(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        boolean lightseeker = BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.BARD.get())
                && BeyonderUtil.getSequence(player) <= 2;

        double abilityDuration = BeyonderUtil.getDamage(player, lightseeker ? ItemInit.PRAISE_THE_SUN.get() : ItemInit.SOLAR_OATH.get());
        int durationTicks = (int) abilityDuration;
        tag.putInt("solarOathTimer", 0);
        tag.putInt("solarOathActive", durationTicks);
        if (lightseeker) tag.putInt("praiseTheSunActive", durationTicks);

        // Lower sequence numbers are stronger: 0 or 1 gives amplifier 3, 2 to 4 gives 2, and
        // anything else, including 5 and up, gives 1.
        int baseAmplifier = switch (BeyonderUtil.getSequence(player)) {
            case 0, 1 -> 3;
            case 2, 3, 4 -> 2;
            default -> 1;
        };
        int amplifier = (int) Math.ceil(baseAmplifier);

        // Each ally within 10 gets the same duration written to its own "solarOathActive", plus
        // strength, speed and resistance at that amplifier for that many ticks.
        for (LivingEntity ally : BeyonderUtil.getAlliesNearby(player, 10f)) {
            ally.getPersistentData().putInt("solarOathActive", durationTicks);
            BeyonderUtil.applyMobEffect(ally, MobEffects.DAMAGE_BOOST, durationTicks, amplifier, true, true);
            BeyonderUtil.applyMobEffect(ally, MobEffects.MOVEMENT_SPEED, durationTicks, amplifier, true, true);
            BeyonderUtil.applyMobEffect(ally, MobEffects.DAMAGE_RESISTANCE, durationTicks, amplifier, true, true);
        }

        if (player instanceof Player pPlayer) {
            if (lightseeker) {
                pPlayer.displayClientMessage(
                        Component.literal("You praise the sun, and its purifying radiance suffuses your every blow.")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        true
                );
            } else {
                pPlayer.displayClientMessage(
                        Component.literal("The sun answers your oath. Its radiance fills you and your allies.")
                                .withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD),
                        true
                );
            }
        }
    }

    @Override
    public String getID() {
        return "SolarOathTick";
    }
}
