/*
 * Sends a homing word projectile from a caster to a living target and applies a parsed profane
 * sentence to the target when it arrives. launch() fills the target UUID, word string, power and
 * duration, clamps the caster's sequence, places the word just under the caster's eyes and aims it
 * at the target's eyes. On each server tick, the word looks up its target and falls apart, with
 * particles and a sound, if the target is missing after tick 5. Otherwise it lands when close
 * enough, or steers toward the target's mid-body, speeding up from tick 40. The target, words,
 * power and duration live only in private fields that launch() sets.
 */
package net.prinovan.lotm.entity;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneWord;

import org.jetbrains.annotations.NotNull;

/**
 * A word of profane language homing in on its target. It flies at an opening speed,
 * speeds up after a short time, and applies its sentence when it reaches the target.
 *
 * <p>If the target is gone a few ticks after launch, the word falls apart.
 */
public class ProfaneWordEntity extends LOTMProjectile {
    /** Maximum lifetime of the word in ticks. */
    public static final int CHASE_TICKS = 300;
    /**
     * Speeds are in blocks per tick. The word moves at the opening speed for its first 40 ticks
     * and at the hunting speed after that.
     */
    private static final float OPENING_SPEED = 0.9f;
    private static final float HUNTING_SPEED = 1.5f;
    private static final int ACCELERATE_AFTER = 40;

    /**
     * When null, resolveTarget() returns null, so a word built without launch() falls apart after
     * tick 5.
     */
    private UUID targetUUID;
    private String words = "";
    private float power = 1f;
    /**
     * 400 is used only when launch() is bypassed; launch() always overrides it.
     */
    private int duration = 400;

    public ProfaneWordEntity(EntityType<? extends ProfaneWordEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public ProfaneWordEntity(Level level, LivingEntity owner) {
        super(EntityInit.PROFANE_WORD_ENTITY.get(), owner, 0, 0, 0, level);
        setNoGravity(true);
    }

    /** Launches a word from the caster's eyes toward the target. */
    public static ProfaneWordEntity launch(Level level, LivingEntity caster, LivingEntity target,
                                           String words, float power, int duration) {
        ProfaneWordEntity word = new ProfaneWordEntity(level, caster);
        word.setOwner(caster);
        word.targetUUID = target.getUUID();
        word.words = words;
        word.power = power;
        word.duration = duration;
        // Clamped to 0..9, so a caster sequence of -1 becomes 0 and 12 becomes 9.
        word.setSequence(Mth.clamp(BeyonderUtil.getSequence(caster), 0, 9));
        word.setPos(caster.getX(), caster.getEyeY() - 0.1, caster.getZ());
        word.setMaxLife(CHASE_TICKS);

        // Initial velocity straight at the target's eyes.
        Vec3 opening = target.getEyePosition().subtract(word.position());
        // If the caster's eyes and the target's eyes almost coincide, the word starts with no
        // velocity and the first tick steers it.
        if (opening.lengthSqr() > 1.0E-4) {
            word.setDeltaMovement(opening.normalize().scale(OPENING_SPEED));
        }
        level.addFreshEntity(word);
        return word;
    }

    @Override
    protected int defaultSequence() {
        return 2;
    }

    @Override
    protected int defaultMaxLife() {
        return CHASE_TICKS;
    }

    @Override
    protected float getInertia() {
        return 1.0f;
    }

    protected boolean shouldBurn() {
        return false;
    }

    @NotNull
    public ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    /**
     * Dead entities count as missing too, so a dead target also makes the word fall apart.
     */
    @Nullable
    private LivingEntity resolveTarget() {
        if (targetUUID == null || !(level() instanceof ServerLevel serverLevel)) {
            return null;
        }
        Entity entity = serverLevel.getEntity(targetUUID);
        return entity instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            LivingEntity target = resolveTarget();
            // If we have waited long enough and the target is gone, fall apart.
            if (target == null && tickCount > 5) {
                fallApart();
                return;
            }
            if (target != null) {
                // Aims at the middle of the target's bounding box, while launch() aims at the
                // eyes.
                Vec3 toTarget = target.position().add(0, target.getBbHeight() * 0.5, 0).subtract(position());
                double distance = toTarget.length();
                float speed = tickCount < ACCELERATE_AFTER ? OPENING_SPEED : HUNTING_SPEED;
                // Reach is half the target's width plus 0.8 plus the current step. For a target
                // 0.6 wide at opening speed, that is 0.3 + 0.8 + 0.9 = 2.0 blocks, so the word
                // lands before a step that would carry it past.
                if (distance <= target.getBbWidth() / 2.0f + 0.8 + speed) {
                    land(target);
                    return;
                }
                // Blend the current velocity with the direction to the target, keeping a constant speed.
                Vec3 desired = toTarget.scale(1.0 / distance).scale(speed);
                // With velocity 0.9 pointing exactly away from the target, 0.4 * -0.9 + 0.6 * 0.9
                // leaves 0.18 toward the target, which is renormalized to 0.9, so even a full
                // reversal happens in one tick.
                setDeltaMovement(getDeltaMovement().scale(0.4).add(desired.scale(0.6)).normalize().scale(speed));
            }
        }
        super.tick();
        // Spray enchantment particles outward in random directions around the word.
        if (!level().isClientSide() && isAlive() && level() instanceof ServerLevel serverLevel) {
            // A count of 0 makes each dx/dy/dz the particle's motion direction at speed 1. Taking
            // phi from acos(2u - 1) spreads the directions evenly over a sphere.
            for (int i = 0; i < 18; i++) {
                double theta = random.nextDouble() * Math.PI * 2;
                double phi = Math.acos(2 * random.nextDouble() - 1);
                double dx = Math.sin(phi) * Math.cos(theta) * 0.9;
                double dy = Math.cos(phi) * 0.9;
                double dz = Math.sin(phi) * Math.sin(theta) * 0.9;
                serverLevel.sendParticles(ParticleTypes.ENCHANT, getX(), getY(), getZ(), 0, dx, dy, dz, 1);
            }
        }
    }

    @Override
    protected void onHit(@NotNull HitResult result) {
        if (level().isClientSide()) {
            return;
        }
        if (result instanceof EntityHitResult entityHit && targetUUID != null
                && entityHit.getEntity().getUUID().equals(targetUUID) && entityHit.getEntity() instanceof LivingEntity target) {
            land(target);
        }
    }

    /**
     * A non-living owner is passed on as null. An empty parse applies nothing, but the word is
     * still discarded.
     */
    private void land(LivingEntity target) {
        LivingEntity owner = getOwner() instanceof LivingEntity living ? living : null;
        List<ProfaneWord> sentence = ProfaneWord.parse(words);
        if (!sentence.isEmpty()) {
            ProfaneSentence.apply(target, owner, sentence, power, duration);
        }
        discard();
    }

    private void fallApart() {
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ENCHANT, getX(), getY(), getZ(), 40, 0.6, 0.6, 0.6, 1.5);
            serverLevel.playSound(null, blockPosition(), SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.PLAYERS, 1f, 0.6f);
        }
        discard();
    }

    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }
}
