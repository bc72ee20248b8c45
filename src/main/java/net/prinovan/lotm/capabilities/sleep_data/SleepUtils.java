/*
 * Runs a sleep mechanic for living entities on top of the sleep-data capability. Setting the 0 to
 * 1 sleep percentage clamps it, rounds it to two decimals, sends it to server players and
 * registers sleepTick in the EventManager's regular loop. On the server, each sleepTick call
 * freezes sleeping entities, counts calls and lowers the percentage by 0.01 after a number of
 * calls that grows with the sleep level. It also applies slowness, darkness or blindness according
 * to the level, and removes itself from the loop once the percentage reaches zero.
 * calculateSleepPercentage works out how much sleep a caster inflicts on a target, and damageSleep
 * partly wakes a sleeper when it takes damage.
 */
package net.prinovan.lotm.capabilities.sleep_data;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SleepSyncS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class SleepUtils {

    /**
     * getSleepLevel picks these bands with inclusive lower bounds, so exactly 0.20 is TIRED and
     * only 1.00 is DEEP_SLEEP.
     */
    public enum SLEEP_LEVEL {
        AWAKE,         // 0-20% - Not sleeping
        TIRED,         // 20-40% - Light drowsiness
        VERY_TIRED,    // 40-60% - Moderate sleepiness
        SLEEPY,        // 60-80% - Deep sleepiness
        LIGHT_SLEEP,   // 80-100% - Light sleep
        DEEP_SLEEP     // 100% - Deep sleep
    }

    /**
     * Null or dead entities give an empty result, so every getter below falls back to 0 or false
     * for them.
     */
    public static Optional<ISleepDataCapability> getSleepData(LivingEntity entity) {
        if (entity != null && entity.isAlive()) {
            return SleepDataProvider.SLEEP_DATA.getFrom(entity).resolve();
        }
        return Optional.empty();
    }

    /**
     * True from 0.80 upward (LIGHT_SLEEP and DEEP_SLEEP), or when a Player is in the game's own
     * bed sleep, even at a low percentage.
     */
    public static boolean isSleeping(LivingEntity entity) {
        boolean isSleeping = getSleepPercentage(entity) >= 0.80f;
        if (entity instanceof Player player) {
            if (player.isSleeping()) {
                isSleeping = true;
            }
        }
        return isSleeping;
    }

    public static boolean shouldNotMove(LivingEntity entity) {
        boolean isDreaming = false;
        return isSleeping(entity) && !isDreaming;
    }

    /**
     * Strictly above zero; sleepTick uses a false result to leave the loop.
     */
    public static boolean hasTickPercentage(LivingEntity entity) {
        return getSleepData(entity).map(data -> data.sleepPercentage() > 0).orElse(false);
    }

    public static float getSleepPercentage(LivingEntity entity) {
        return getSleepData(entity).map(ISleepDataCapability::sleepPercentage).orElse(0.0f);
    }

    public static int getTimePerSleepTick(LivingEntity entity) {
        return getSleepData(entity).map(ISleepDataCapability::timePerSleepTick).orElse(0);
    }

    /**
     * Rounds to two decimals, e.g. 0.456 becomes round(45.6) = 46, then 46 / 100 = 0.46.
     */
    private static float roundPercentage(float value) {
        return (float) Math.round(value * 100) / 100;
    }

    public static void setSleepPercentage(LivingEntity entity, float percentage) {
        // The value is rounded first and then clamped, e.g. 1.234 becomes 1.23 and then 1.0, and
        // -0.5 becomes 0. If the entity has no capability, nothing is stored.
        SleepDataProvider.SLEEP_DATA.getFrom(entity).ifPresent(data -> data.setSleepPercentage(Math.max(0, Math.min(1.0f, roundPercentage(percentage)))));
        if (entity instanceof ServerPlayer serverPlayer) {
            LOTMNetworkHandler.sendToPlayer(new SleepSyncS2C(percentage), serverPlayer);
        }
        // Every call registers sleepTick, including calls that lower the value, and sleepTick
        // removes itself once the value reaches zero.
        EventManager.addToRegularLoop(entity, EFunctions.SLEEP_TICK.get());
    }

    public static void addSleepPercentage(LivingEntity entity, float percentage) {
        // The clamp in setSleepPercentage bounds the sum, e.g. 0.9 + 0.3 is stored as 1.0. A
        // negative amount lowers the value.
        setSleepPercentage(entity, getSleepPercentage(entity) + percentage);
    }

    public static void decreaseTickPercentage(LivingEntity entity) {
        // Drops by one step and never below zero, e.g. 0.35 becomes 0.34 and 0.005 becomes 0.
        float newValue = Math.max(0, getSleepPercentage(entity) - 0.01f);
        setSleepPercentage(entity, roundPercentage(newValue));
    }

    /**
     * damageSleep uses this with damage-derived amounts.
     */
    public static void decreaseTickPercentage(LivingEntity entity, float percentage) {
        float newValue = Math.max(0, getSleepPercentage(entity) - percentage);
        setSleepPercentage(entity, roundPercentage(newValue));
    }

    public static void setTimePerSleepTick(LivingEntity entity, int time) {
        SleepDataProvider.SLEEP_DATA.getFrom(entity).ifPresent(data -> data.setTimePerSleepTick(time));
    }

    public static void increaseTimePerTick(LivingEntity entity) {
        setTimePerSleepTick(entity, getTimePerSleepTick(entity) + 1);
    }

    public static void resetTimePerTick(LivingEntity entity) {
        setTimePerSleepTick(entity, 0);
    }

    /**
     * For example, 0.5 gives VERY_TIRED. Because of the clamp in setSleepPercentage, only exactly
     * 1.0 reaches DEEP_SLEEP.
     */
    public static SLEEP_LEVEL getSleepLevel(float percentage) {
        if (percentage < 0.20f) return SLEEP_LEVEL.AWAKE;
        if (percentage < 0.40f) return SLEEP_LEVEL.TIRED;
        if (percentage < 0.60f) return SLEEP_LEVEL.VERY_TIRED;
        if (percentage < 0.80f) return SLEEP_LEVEL.SLEEPY;
        if (percentage < 1.00f) return SLEEP_LEVEL.LIGHT_SLEEP;
        return SLEEP_LEVEL.DEEP_SLEEP;
    }

    public static SLEEP_LEVEL getSleepLevel(LivingEntity entity) {
        return getSleepLevel(getSleepPercentage(entity));
    }

    /**
     * Returns the number of sleepTick calls between 0.01 recovery steps. At 1.00 the first step to
     * 0.99 takes 120 calls, and each later step in LIGHT_SLEEP takes 70.
     */
    public static int getTimeForAwake(SLEEP_LEVEL sleepLevel) {
        if (sleepLevel == SLEEP_LEVEL.AWAKE) return 10;     // Fast recovery
        if (sleepLevel == SLEEP_LEVEL.TIRED) return 20;     // Moderate recovery
        if (sleepLevel == SLEEP_LEVEL.VERY_TIRED) return 30; // Slower recovery
        if (sleepLevel == SLEEP_LEVEL.SLEEPY) return 40;    // Slow recovery
        if (sleepLevel == SLEEP_LEVEL.LIGHT_SLEEP) return 70; // Very slow recovery
        return 120;                                         // Extremely slow recovery (deep sleep)
    }

    /**
     * AWAKE gets no effect. Each effect lasts 100 ticks and is renewed on every sleepTick call, so
     * it fades about 100 ticks after the loop stops. At 0.80 and above, slowness uses amplifier
     * 10, the highest used here.
     */
    public static void doSleepEffect(LivingEntity entity) {
        Level level = entity.level();
        if (level.isClientSide) return;

        SLEEP_LEVEL sleepLevel = getSleepLevel(entity);
        if (sleepLevel == SLEEP_LEVEL.TIRED) {
            applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 100, 0, false, false);
        } else if (sleepLevel == SLEEP_LEVEL.VERY_TIRED) {
            applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 100, 0, false, false);
            applyMobEffect(entity, MobEffects.DARKNESS, 100, 0, false, false);
        } else if (sleepLevel == SLEEP_LEVEL.SLEEPY) {
            applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 100, 1, false, false);
            applyMobEffect(entity, MobEffects.DARKNESS, 100, 1, false, false);
        } else if (sleepLevel == SLEEP_LEVEL.LIGHT_SLEEP || sleepLevel == SLEEP_LEVEL.DEEP_SLEEP) {
            applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 100, 10, false, false);
            applyMobEffect(entity, MobEffects.BLINDNESS, 100, 2, false, false);
        }
    }

    /**
     * Adds the effect only if none is active, if the new amplifier is higher, or if the amplifier
     * is equal and the new duration is at least as long. For example, an active slowness at
     * amplifier 1 blocks a request for amplifier 0.
     */
    public static void applyMobEffect(LivingEntity pPlayer, Holder<MobEffect> mobEffect, int duration, int amplifier, boolean ambient, boolean visible) {
        MobEffectInstance currentEffect = pPlayer.getEffect(mobEffect);
        MobEffectInstance newEffect = new MobEffectInstance(mobEffect, duration, amplifier, ambient, visible);
        if (currentEffect == null) {
            pPlayer.addEffect(newEffect);
        } else if (currentEffect.getAmplifier() < amplifier) {
            pPlayer.addEffect(newEffect);
        } else if (currentEffect.getAmplifier() == amplifier && duration >= currentEffect.getDuration()) {
            pPlayer.addEffect(newEffect);
        }
    }

    public static void sleepTick(LivingEntity livingEntity) {
        Level level = livingEntity.level();
        if (level.isClientSide) return;

        // Get current sleep data
        float percentage = getSleepPercentage(livingEntity);
        // The level and interval come from the percentage at the start of the call, so a step
        // taken in this call does not change the interval it uses.
        SLEEP_LEVEL sleepLevel = getSleepLevel(percentage);
        int timeBetweenTick = getTimeForAwake(sleepLevel);
        int timePerSleepTick = getTimePerSleepTick(livingEntity);

        // Handle movement prevention and NPC behavior
        if (isSleeping(livingEntity)) {
            // Clears only horizontal motion, so a sleeping entity can still fall. moveTo then pins
            // it to its current position and facing.
            livingEntity.setDeltaMovement(0, livingEntity.getDeltaMovement().y, 0);
            livingEntity.moveTo(
                livingEntity.getX(),
                livingEntity.getY(),
                livingEntity.getZ(),
                livingEntity.getYRot(),
                livingEntity.getXRot()
            );
            // Stops any current path so mob AI does not steer the entity away.
            if (livingEntity instanceof Mob mob) {
                mob.getNavigation().stop();
            }
        }

        // Process sleep recovery and effects
        if (hasTickPercentage(livingEntity)) {
            // Check if it's time to recover sleep percentage
            if (timePerSleepTick > 0 && timePerSleepTick % timeBetweenTick == 0) {
                decreaseTickPercentage(livingEntity);
                resetTimePerTick(livingEntity);
            }

            // Always increment time and apply sleep effects when sleep percentage exists
            increaseTimePerTick(livingEntity);
            doSleepEffect(livingEntity);
            // Checked again after the possible decrease, so an entity that has just dropped below
            // 0.80 is no longer frozen.
            if (isSleeping(livingEntity)) {
                preventMovement(livingEntity);
            }
        } else {
            // Remove from loop when no sleep percentage remains
            EventManager.removeFromRegularLoop(livingEntity, EFunctions.SLEEP_TICK.get());
        }
    }

    /**
     * Unlike the horizontal stop in sleepTick, this also clears vertical velocity.
     */
    public static void preventMovement(LivingEntity player) {
        Level level = player.level();
        if (level.isClientSide) return;
        // Zero the velocity and mark it for syncing to the client
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.hurtMarked = true;
    }

    public static float calculateSleepPercentage(LivingEntity user, LivingEntity target) {
        int casterSequence = BeyonderUtil.getSequence(user);
        int targetSequence = BeyonderUtil.getSequence(target);
        // A target with no pathway counts as sequence 10, one step weaker than sequence 9.
        if (BeyonderUtil.getPathway(target) == null) {
            targetSequence = 10;
        }
        final float targetMentalStrength = BeyonderUtil.getMentalStrength(target);
        final float abilityMultiplier = BeyonderUtil.getPoemDamage(user);
        // Lower caster sequence numbers give more power: sequence 9 gives 30, and sequence 7 gives
        // 1.45^2 * 30, about 63.08.
        float baseSleepPower = (float) Math.pow(1.45, 9 - casterSequence) * 30;
        float totalSleepPower = baseSleepPower * abilityMultiplier;
        int sequenceDiff = targetSequence - casterSequence;
        // Each sequence the target sits above the caster adds 35%. A target three or more
        // sequences below gives a multiplier of zero or less (1 - 1.05 = -0.05), so the result
        // clamps to 0.
        float sequenceMultiplier = 1.0f + (sequenceDiff * 0.35f);
        // For example, caster 7, target 9, poem multiplier 1 and mental strength 100 give 63.08 *
        // 1.7 / 100, about 1.07, which clamps to 1.0.
        float rawPercentage = (totalSleepPower * sequenceMultiplier) / targetMentalStrength;
        return Math.max(0, Math.min(1.0f, rawPercentage));
    }

    public static void damageSleep(LivingEntity entity, float damage) {
        Level level = entity.level();
        if (level.isClientSide) return;

        // AWAKE and TIRED fall through every branch below, so damage does not change them.
        SLEEP_LEVEL sleepLevel = getSleepLevel(entity);
        float entityLife = entity.getHealth();
        float entityPercentage = getSleepPercentage(entity);
        if (sleepLevel == SLEEP_LEVEL.VERY_TIRED) {
            // Damage is rounded to a whole number and divided by 100, e.g. 7.4 becomes 0.07, so
            // 0.55 drops to 0.48.
            float amount = Math.round(damage) / 100.0F;
            // A drop that would go below 0.40 stops at 0.39 (TIRED) instead.
            if (entityPercentage - amount < 0.40F) {
                setSleepPercentage(entity, 0.39F);
            } else {
                decreaseTickPercentage(entity, amount);
            }
        } else if (sleepLevel == SLEEP_LEVEL.SLEEPY) {
            // Divided by 50, twice the VERY_TIRED rate, e.g. 15 damage at 0.65 would give 0.35, so
            // the value is set to 0.39.
            float amount = Math.round(damage) / 50.0F;
            if (entityPercentage - amount < 0.40F) {
                setSleepPercentage(entity, 0.39F);
            } else {
                decreaseTickPercentage(entity, amount);
            }
        } else if (sleepLevel == SLEEP_LEVEL.LIGHT_SLEEP) {
            // Only a hit above 10% of current health wakes a light sleeper, down to 0.79 (SLEEPY).
            // Smaller hits change nothing.
            if (damage > entityLife * 0.1F) {
                setSleepPercentage(entity, 0.79F);
            }
        } else if (sleepLevel == SLEEP_LEVEL.DEEP_SLEEP) {
            // A deep sleeper needs a hit above 20% of current health and then also drops to 0.79.
            if (damage > entityLife * 0.2F) {
                setSleepPercentage(entity, 0.79F);
            }
        }
    }
}
