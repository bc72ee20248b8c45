package net.prinovan.lotm.util.ProfaneLanguage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.ProfaneLanguage;
import net.prinovan.lotm.util.BeyonderUtil;

/**
 * A spoken sentence spreading as a wave around the speaker.
 *
 * <p>The wave grows one block per tick up to a radius set by the caster's
 * sequence, and every non-allied living creature it reaches is hit by the
 * sentence once, after the caster pays any surcharge for that listener.
 * The wave ends when the caster is gone or dead, or its radius is full.
 */
public final class ProfaneWave {

    /** Blocks per tick. */
    private static final int GROWTH_PER_TICK = 1;

    /** Cap on particles per drawn sphere - the surface is sampled, not filled. */
    private static final int MAX_PARTICLES = 400;

    /**
     * Shared server-wide list; it is only changed from tick and start, both on the server thread.
     */
    private static final List<Wave> WAVES = new ArrayList<>();

    private static final float LOUDLY_REACH = 2.0f;

    private ProfaneWave() {
    }

    /** Maximum radius from the caster's sequence: 70 at 0, 50 at 1, 40 otherwise. */
    public static int maxRadiusFor(int sequence) {
        return switch (Mth.clamp(sequence, 0, 2)) {
            case 0 -> 70;
            case 1 -> 50;
            default -> 40;
        };
    }

    /**
     * The radius for this cast: the sequence's base, doubled when the
     * words include {@link ProfaneWord#LOUDLY}.
     */
    public static int maxRadiusFor(int sequence, List<ProfaneWord> words) {
        int base = maxRadiusFor(sequence);
        // The doubled radius is rounded: 70 becomes 140 and 40 becomes 80.
        return words.contains(ProfaneWord.LOUDLY) ? Math.round(base * LOUDLY_REACH) : base;
    }

    /** Starts a wave around the caster. */
    public static void start(LivingEntity caster, List<ProfaneWord> words, float power, int duration) {
        int sequence = BeyonderUtil.getSequence(caster);
        // The radius is fixed at cast time; a later sequence change does not resize a wave in
        // flight.
        WAVES.add(new Wave(caster, words, power, duration, maxRadiusFor(sequence, words)));
    }

    /**
     * Grows every wave by a block and applies the sentence to the listeners
     * it reaches - once each. Called from the server tick.
     */
    public static void tick(MinecraftServer server) {
        if (WAVES.isEmpty()) {
            return;
        }
        Iterator<Wave> iterator = WAVES.iterator();
        while (iterator.hasNext()) {
            Wave wave = iterator.next();
            ServerLevel level = server.getLevel(wave.dimension);
            // The caster is looked up each tick by UUID in the dimension it cast in; if it has
            // left that dimension the lookup fails and the wave ends.
            Entity entity = level == null ? null : level.getEntity(wave.caster);
            if (!(entity instanceof LivingEntity caster) || !caster.isAlive()
                    || wave.radius >= wave.maxRadius) {
                iterator.remove();
                continue;
            }
            wave.radius = Math.min(wave.maxRadius, wave.radius + GROWTH_PER_TICK);
            spread(level, caster, wave);
        }
    }

    private static void spread(ServerLevel level, LivingEntity caster, Wave wave) {
        double radius = wave.radius;
        double centreY = caster.getY() + caster.getBbHeight() / 2.0f;
        List<LivingEntity> reached = BeyonderUtil.getEntitiesNearby(caster, LivingEntity.class, radius,
                living -> living != caster && living.isAlive() && !living.isSpectator());
        for (LivingEntity listener : reached) {
            // Each UUID is handled at most once per wave, whatever the result of the ally check or
            // the payment.
            if (wave.heard.contains(listener.getUUID())) {
                continue;
            }
            // Recorded only once the wavefront has actually reached them.
            if (listener.distanceToSqr(caster.getX(), centreY, caster.getZ()) > radius * radius) {
                continue;
            }
            // Marked before the ally and payment checks, so a listener the caster cannot pay for
            // is never retried by this wave.
            wave.heard.add(listener.getUUID());
            if (BeyonderUtil.areAllies(caster, listener)) {
                continue;
            }
            if (payFor(caster, listener, wave.words)) {
                ProfaneSentence.apply(listener, caster, wave.words, wave.power, wave.duration);
            }
        }
        drawSphere(level, caster.getX(), centreY, caster.getZ(), wave.radius);
    }

    /**
     * Charges the caster the surcharge above the sentence's base cost for
     * {@code target}; false if a non-creative caster cannot pay it.
     */
    private static boolean payFor(LivingEntity caster, LivingEntity target, List<ProfaneWord> words) {
        int basis = ProfaneSentence.spiritualityCostOf(words);
        // Only the cost above the base is charged here, per listener.
        int surcharge = ProfaneLanguage.surcharge(caster, target, basis) - basis;
        // Nothing above the base, or a creative caster, applies the sentence at no extra cost.
        if (surcharge <= 0 || BeyonderUtil.isCreative(caster)) {
            return true;
        }
        if (BeyonderUtil.getSpirituality(caster) < surcharge) {
            if (caster instanceof Player player) {
                player.displayClientMessage(Component.literal(target.getName().getString()
                                + " is too strong - you need " + surcharge + " more spirituality for the words to take.")
                        .withStyle(ChatFormatting.RED), true);
            }
            return false;
        }
        ProfaneLanguage.spend(caster, surcharge);
        return true;
    }

    /**
     * Particles on the sphere surface - a shell, not a filled ball;
     * the particle count scales with the radius.
     */
    private static void drawSphere(ServerLevel level, double cx, double cy, double cz, int radius) {
        RandomSource random = level.random;
        // Ten points per block of radius, capped at 400, which is reached from radius 40 on.
        int count = Math.min(MAX_PARTICLES, radius * 10);
        for (int i = 0; i < count; i++) {
            double theta = random.nextDouble() * Math.PI * 2;
            // The acos of a uniform value spreads points evenly over the sphere instead of
            // bunching them at the poles.
            double phi = Math.acos(2 * random.nextDouble() - 1);
            double x = cx + radius * Math.sin(phi) * Math.cos(theta);
            double y = cy + radius * Math.cos(phi);
            double z = cz + radius * Math.sin(phi) * Math.sin(theta);
            level.sendParticles(ParticleTypes.ENCHANT, x, y, z, 1, 0, 0, 0, 0.5);
        }
    }

    private static final class Wave {
        final UUID caster;
        final ResourceKey<Level> dimension;
        final List<ProfaneWord> words;
        final float power;
        final int duration;
        final int maxRadius;
        final Set<UUID> heard = new HashSet<>();
        int radius;

        Wave(LivingEntity caster, List<ProfaneWord> words, float power, int duration, int maxRadius) {
            this.caster = caster.getUUID();
            this.dimension = caster.level().dimension();
            // The words are copied at cast time, so later changes to the caller's list do not
            // alter the wave.
            this.words = List.copyOf(words);
            this.power = power;
            this.duration = duration;
            this.maxRadius = maxRadius;
        }
    }
}
