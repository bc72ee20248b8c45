/*
 * Runs on each living tick for Sleepless-pathway entities on the server, granting light-dependent
 * buffs and passive utility. use drops the SLEEPLESS_TICK layer from the regular loop as soon as
 * the pathway no longer matches. Otherwise it keeps air full underwater and pins hunger for
 * low-sequence players. It then calls handleNightEffects, poemsCooldown, handleProjectileControl
 * and, for server players, handleSleepPerception in that order. State passes through persistent
 * data tags and the static amplifier offsets.
 */
package net.prinovan.lotm.events.NewEventLoop.LayerClasses.BeyonderTicks.Sleepless;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.prinovan.lotm.attributes.AttributeHelper;
import net.prinovan.lotm.capabilities.sleep_data.SleepUtils;
import net.prinovan.lotm.events.LivingTickEvent;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.events.NewEventLoop.EventManager.IFunction;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.networking.LOTMNetworkHandler;
import net.prinovan.lotm.networking.packet.SendParticleS2C;
import net.prinovan.lotm.util.BeyonderUtil;

public class SleeplessTickLayer implements IFunction {

    /**
     * Amplifier offsets added in handleNightEffects; being public static they are shared by every
     * entity this layer ticks, and while they are 0 the amplifiers come only from the +1 or +2
     * added there.
     */
    public static int speed = 0;
    public static int strength = 0;
    public static int haste = 0;
    public static int resistance = 0;
    public static int regeneration = 0;
    public static int slowness = 0;

    @Override
    public void use(LivingTickEvent event) {

        LivingEntity player = event.getEntity();
        int sequenceLevel = BeyonderUtil.getSequence(player);

        Level level = player.level();
        CompoundTag tag = player.getPersistentData();
        // Both flags are read before the client-side return; isDark means the raw local light at
        // the entity's block is 7 or lower.
        boolean isNight = level.isNight();
        boolean isDark = level.getMaxLocalRawBrightness(player.blockPosition()) <= 7;

        if (level.isClientSide) return;
        if (!BeyonderUtil.currentPathwayMatchesNoException(player, BeyonderClassInit.SLEEPLESS.get())) {
            EventManager.removeFromRegularLoop(player, EFunctions.SLEEPLESS_TICK.get());
            return;
        }
        // 300 ticks is the vanilla full air supply, refilled every tick while submerged if the
        // water-breathing attribute is exactly 1.0.
        if (player.isUnderWater() && AttributeHelper.getWaterBreathing(player) == 1.0) {
            player.setAirSupply(300);
        }
        if (player instanceof Player humanPlayer) {
            // At actual sequence 2 or lower, hunger is pinned every tick: full food and saturation
            // normally, or 17 food with no saturation under warriorProxyHealthCap, just under the
            // food level of 18 that vanilla natural regeneration needs.
            if (BeyonderUtil.getActualSequence(humanPlayer) <= 2) {
                if (!tag.getBoolean("warriorProxyHealthCap")) {
                    humanPlayer.getFoodData().setFoodLevel(20);
                    humanPlayer.getFoodData().setSaturation(20);
                } else {
                    humanPlayer.getFoodData().setFoodLevel(17);
                    humanPlayer.getFoodData().setSaturation(0f);
                }
            }
        }
        handleNightEffects(player, sequenceLevel, isNight, isDark);
        poemsCooldown(player);
        handleProjectileControl(player);
        if (player instanceof ServerPlayer serverPlayer) {
            handleSleepPerception(serverPlayer);
        }
    }


    public void handleProjectileControl(LivingEntity player) {

        Level level = player.level();
        if (level.isClientSide)  return;

        int sequenceLevel = BeyonderUtil.getSequence(player);
        // Only sequence 8 or lower with the sleeplessProjectileMovement flag set redirects a
        // projectile, and just one projectile and one target are handled per tick.
        if (sequenceLevel > 8 || !player.getPersistentData().getBoolean("sleeplessProjectileMovement")) {
            return;
        }
        Projectile projectile = BeyonderUtil.getProjectiles(player, 50);
        if (projectile == null) {
            return;
        }
        LivingEntity target = BeyonderUtil.getTarget(projectile, 75, 0);
        if (target == null) {
            return;
        }
        // Steer the projectile straight at the target at a fixed speed
        double dx = target.getX() - projectile.getX();
        double dy = target.getY() - projectile.getY();
        double dz = target.getZ() - projectile.getZ();
        // Dividing each component by the distance gives a unit direction; e.g. dx=3, dy=0, dz=4
        // gives length 5 and a velocity of (0.72, 0, 0.96).
        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double projectileSpeed = 1.2;
        projectile.setDeltaMovement(
                (dx / length) * projectileSpeed,
                (dy / length) * projectileSpeed,
                (dz / length) * projectileSpeed
        );
        // hurtMarked makes the server send the new velocity to clients instead of leaving them to
        // predict the old path.
        projectile.hurtMarked = true;
    }

    public void handleSleepPerception(ServerPlayer player) {
        Level level = player.level();
        CompoundTag tag = player.getPersistentData();
        if (level.isClientSide)  return;
        if (!tag.getBoolean("sleeplessSleepPerception")) return;
        // The area query and the particle packets run only once every 20 ticks.
        if (player.tickCount % 20 != 0) return;
        int sequenceLevel = BeyonderUtil.getSequence(player);
        // The radius grows as the sequence number drops: sequence 9 gives 10 blocks, sequence 5
        // gives 50.
        float radius = (10 * (10 - sequenceLevel));
        AABB area = player.getBoundingBox().inflate(radius);

        List<LivingEntity> sleepingEntities = BeyonderUtil.getEntitiesInArea(
                player,
                LivingEntity.class,
                area,
                (Predicate<LivingEntity>) e -> e != player && SleepUtils.hasTickPercentage(e)
        );
        if (sleepingEntities.isEmpty()) {
            return;
        }
        for (LivingEntity entity : sleepingEntities) {
            float percentage = SleepUtils.getSleepPercentage(entity);
            // The particle count scales with sleep percentage, e.g. 0.5 gives 25 particles spaced
            // 2π/25 radians apart; a count of 0 makes angleStep infinite, but the loop then never
            // runs.
            int particleCount = (int)(percentage * 50);
            double x = entity.getX();
            double y = entity.getY();
            double z = entity.getZ();
            double angleStep = (2 * Math.PI) / particleCount;
            for (int i = 0; i < particleCount; i++) {
                double angle = angleStep * i;
                double deltaX = Math.cos(angle) * 0.1;
                double deltaZ = Math.sin(angle) * 0.1;
                double deltaY = 0.05 * percentage;
                // Each packet goes only to the perceiving player, so no other player sees these
                // particles.
                LOTMNetworkHandler.sendToPlayer(new SendParticleS2C(
                                (ParticleOptions) ParticleInit.MIDNIGHT_POEM_PARTICLE.get(),
                                x, y, z,
                                deltaX, deltaY, deltaZ),
                        player);
            }
        }
    }


    public void handleNightEffects(LivingEntity player, int sequence, boolean isNight, boolean isDark) {
        // Runs every 60 ticks while the buffs last 100, so each refresh lands before the previous
        // one expires.
        if (player.tickCount % 60 != 0) return;

        applyMobEffect(player, MobEffects.NIGHT_VISION, 300, 0, false, false);
        CompoundTag tag = player.getPersistentData();

        // Daytime in bright light, or daytime darkness above sequence 4, gives slowness and a 0.9
        // factor. Night, or daytime darkness at sequence 4 or lower, picks one of three buff
        // tiers: sequence 4 or lower, 5 to 6, and 7 or higher.
        if (!isNight && (!isDark || sequence > 4)) {
            applyMobEffect(player, MobEffects.MOVEMENT_SLOWDOWN, 100, slowness, false, false);
            tag.putFloat("sleeplessNightBuff", 0.9f);
        } else if (sequence <= 4) {
            applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 100, speed + 1, false, false);
            applyMobEffect(player, MobEffects.DIG_SPEED, 100, haste + 1, false, false);
            applyMobEffect(player, MobEffects.DAMAGE_RESISTANCE, 100, resistance + 1, false, false);
            applyMobEffect(player, MobEffects.DAMAGE_BOOST, 100, strength + 2, false, false);
            applyMobEffect(player, MobEffects.REGENERATION, 100, regeneration + 2, false, false);
            tag.putFloat("sleeplessNightBuff", 1.5f);
        } else if (sequence <= 6) {
            applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 100, speed + 1, false, false);
            applyMobEffect(player, MobEffects.DIG_SPEED, 100, haste + 1, false, false);
            applyMobEffect(player, MobEffects.DAMAGE_RESISTANCE, 100, resistance + 1, false, false);
            applyMobEffect(player, MobEffects.DAMAGE_BOOST, 100, strength + 1, false, false);
            applyMobEffect(player, MobEffects.REGENERATION, 100, regeneration + 1, false, false);
            tag.putFloat("sleeplessNightBuff", 1.3f);

        } else {
            applyMobEffect(player, MobEffects.MOVEMENT_SPEED, 100, speed + 1, false, false);
            applyMobEffect(player, MobEffects.DIG_SPEED, 100, haste + 1, false, false);
            applyMobEffect(player, MobEffects.REGENERATION, 100, regeneration + 1, false, false);
            tag.putFloat("sleeplessNightBuff", 1.1f);

        }
    }

    public void poemsCooldown(LivingEntity player) {
        CompoundTag tag = player.getPersistentData();
        // Decrements once per call, so once per tick this layer runs, and stops at 0.
        if (tag.getInt("midnightPoemCooldown") > 0) {
            tag.putInt("midnightPoemCooldown", tag.getInt("midnightPoemCooldown") - 1);
        }
    }

    public void applyMobEffect(LivingEntity entity, Holder<MobEffect> mobEffect, int duration, int amplifier, boolean ambient, boolean visible) {
        MobEffectInstance currentEffect = entity.getEffect(mobEffect);
        MobEffectInstance newEffect = new MobEffectInstance(mobEffect, duration, amplifier, ambient, visible);

        // The new instance is applied only if none exists, it is stronger, or it has the same
        // amplifier and at least the remaining duration; e.g. an existing amplifier-2 speed is
        // kept when amplifier 1 is offered.
        if (currentEffect == null) {
            entity.addEffect(newEffect);
        } else if (currentEffect.getAmplifier() < amplifier) {
            entity.addEffect(newEffect);
        } else if (currentEffect.getAmplifier() == amplifier && duration >= currentEffect.getDuration()) {
            entity.addEffect(newEffect);
        }
    }

    @Override
    public String getID() {
        return "SleeplessTickEventID";
    }
}
