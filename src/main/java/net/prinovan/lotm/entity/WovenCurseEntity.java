/*
 * Builds and steers a homing curse thread. Launch stores the target's UUID in a field and puts the
 * effect ids, power and the caster's sequence in persistent data. Each server tick looks the
 * target up by UUID and blends the thread's motion toward the target's center. If the target is in
 * another level, the thread waits in place for 60 ticks, then spawns a copy near the target with
 * its remaining life and removes itself. On hitting a living entity that is neither the owner nor
 * an ally, it hands the parsed effects to CurseWeaver and removes itself.
 */
package net.prinovan.lotm.entity;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.Curses.CurseEffect;
import net.prinovan.lotm.util.Curses.CurseWeaver;

/**
 * Curse thread that homes in on its target. When it connects, the victim takes the woven curse
 * (every selected effect, with the stored power and a duration based on the weaving sequence).
 * The thread speeds up after chasing for a while; at Seq 1 and below it can follow its target
 * into other dimensions.
 */
public class WovenCurseEntity extends LOTMProjectile {

    /**
     * Lifetime in ticks, set as max life at launch and as the default; a copy made after a
     * dimension slip gets only what is left of it.
     */
    public static final int CHASE_TICKS = 300;

    /**
     * The target is kept as a UUID and looked up each tick, so the entity can be found again in
     * any level and the reference survives saving.
     */
    private UUID targetUUID;
    /**
     * Consecutive ticks spent waiting for a target in another level; reset whenever the target is
     * back in this level.
     */
    private int slipTicks = 0;

    public WovenCurseEntity(EntityType<? extends WovenCurseEntity> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public WovenCurseEntity(Level level, LivingEntity owner) {
        super(EntityInit.WOVEN_CURSE_ENTITY.get(), owner, 0, 0, 0, level);
        setNoGravity(true);
    }

    /** Fires a woven-curse thread at the target carrying the given curse effects. */
    public static WovenCurseEntity launch(Level level, LivingEntity caster, LivingEntity target, String curseIds, int power) {
        WovenCurseEntity curse = new WovenCurseEntity(level, caster);
        curse.setOwner(caster);
        curse.targetUUID = target.getUUID();
        // Spawns just below the caster's eye line.
        curse.setPos(caster.getX(), caster.getEyeY() - 0.2, caster.getZ());
        curse.setMaxLife(CHASE_TICKS);
        curse.getPersistentData().putString("wovenCurseIds", curseIds);
        curse.getPersistentData().putInt("wovenCursePower", power);
        // The caster's sequence at launch time is stored, and it sets the speed tier,
        // cross-dimension chasing and the curse duration from then on.
        curse.getPersistentData().putInt("wovenCurseSequence", BeyonderUtil.getSequence(caster));
        Vec3 opening = target.getEyePosition().subtract(curse.position());
        // Skips normalizing a near-zero vector when the target's eyes are at the spawn point; the
        // thread then starts with no motion until steering picks it up.
        if (opening.lengthSqr() > 1.0e-4) {
            curse.setDeltaMovement(opening.normalize().scale(curse.startSpeed()));
        }
        level.addFreshEntity(curse);
        if (level instanceof ServerLevel sl) {
            sl.playSound(null, caster.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1f, 0.5f);
        }
        return curse;
    }

    @Override
    protected int defaultSequence() {
        return 3;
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

    private int weaverSequence() {
        CompoundTag data = getPersistentData();
        // Falls back to 3 when nothing is stored, which lands in the default branch of both speed
        // switches.
        return data.contains("wovenCurseSequence") ? data.getInt("wovenCurseSequence") : 3;
    }

    private float startSpeed() {
        // Speeds are in blocks per tick. Sequence 0 starts at 0.9, sequence 1 at 0.7, and every
        // other sequence at 0.45.
        return switch (weaverSequence()) {
            case 0 -> 0.9f;
            case 1 -> 0.7f;
            default -> 0.45f;
        };
    }

    private float chaseSpeed() {
        // Speeds step up after a delay that depends on sequence. For example, a sequence 1 thread
        // moves at 0.7 for its first 60 ticks and at 1.1 after that.
        return switch (weaverSequence()) {
            case 0 -> tickCount < 40 ? 0.9f : 1.4f;
            case 1 -> tickCount < 60 ? 0.7f : 1.1f;
            default -> tickCount < 100 ? 0.45f : 0.75f;
        };
    }

    @Nullable
    private LivingEntity resolveTarget() {
        // Returns null on the client, so steering and slipping only happen server side.
        if (targetUUID == null || !(level() instanceof ServerLevel sl)) return null;
        Entity e = sl.getEntity(targetUUID);
        // Lower sequences can chase across dimensions.
        if (e == null && weaverSequence() <= 1) {
            for (ServerLevel other : sl.getServer().getAllLevels()) {
                if (other == sl) continue;
                e = other.getEntity(targetUUID);
                if (e != null) break;
            }
        }
        // A dead or non-living match counts as no target, so the thread stops steering and keeps
        // its current motion.
        return e instanceof LivingEntity le && le.isAlive() ? le : null;
    }

    @Override
    public void tick() {
        if (!level().isClientSide()) {
            LivingEntity target = resolveTarget();
            boolean otherDimension = target != null && target.level() != level();
            if (otherDimension) {
                slipThrough(target);
                return;
            }
            // Clearing the slip state here restores collision that slipThrough turned off.
            slipTicks = 0;
            noPhysics = false;

            if (target != null) {
                Vec3 center = target.position().add(0, target.getBbHeight() * 0.5, 0);
                Vec3 toTarget = center.subtract(position());
                double dist = toTarget.length();
                if (dist > 0.01) {
                    float speed = chaseSpeed();
                    Vec3 desired = toTarget.scale(1.0 / dist).scale(speed);
                    // Blend the current motion into the chase direction, keeping the chase speed.
                    setDeltaMovement(getDeltaMovement().scale(0.4).add(desired.scale(0.6)).normalize().scale(speed));
                }
            }
        }
        super.tick();

        // Client-only trail particle every other tick.
        if (level().isClientSide() && tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.SOUL, getX(), getY(), getZ(), 0, 0.01, 0);
        }
    }

    /** Target is in another dimension: hold still, then resurface near it in its dimension. */
    private void slipThrough(LivingEntity target) {
        setDeltaMovement(Vec3.ZERO);
        // Turning physics off while waiting in place keeps the thread from colliding with
        // anything.
        noPhysics = true;
        slipTicks++;

        if (level() instanceof ServerLevel sl && tickCount % 2 == 0) {
            sl.sendParticles(ParticleTypes.SOUL, getX(), getY(), getZ(), 3, 0.3, 0.3, 0.3, 0.02);
        }
        // If the lifetime runs out during the wait, the thread vanishes without surfacing.
        int remaining = getMaxLife() - tickCount;
        if (remaining <= 0) {
            discard();
            return;
        }
        // After a short wait, surface a few blocks behind the target.
        if (slipTicks < 60) return;

        // Uses only the horizontal part of the target's look direction. A target looking straight
        // up or down falls back to an offset of +4 on X.
        Vec3 behind = target.getLookAngle().multiply(1, 0, 1);
        // Example: a target facing north with look (0,0,-1) gives an offset of (0,0,4), four
        // blocks behind it.
        Vec3 offset = behind.lengthSqr() < 1e-4 ? new Vec3(4, 0, 0) : behind.normalize().scale(-4);
        WovenCurseEntity surfaced = new WovenCurseEntity(EntityInit.WOVEN_CURSE_ENTITY.get(), target.level());
        surfaced.setOwner(getOwner());
        surfaced.targetUUID = targetUUID;
        surfaced.setPos(target.getX() + offset.x, target.getEyeY(), target.getZ() + offset.z);
        // The copy starts counting from zero, so giving it only the remaining life keeps the total
        // chase time within the original limit. For example, if the wait ends at tick 160 of 300,
        // the copy gets 140 ticks.
        surfaced.setMaxLife(remaining);
        surfaced.getPersistentData().putString("wovenCurseIds", getPersistentData().getString("wovenCurseIds"));
        surfaced.getPersistentData().putInt("wovenCursePower", getPersistentData().getInt("wovenCursePower"));
        // Copying the sequence keeps the copy's speed tier, cross-dimension search and curse
        // duration the same.
        surfaced.getPersistentData().putInt("wovenCurseSequence", weaverSequence());
        target.level().addFreshEntity(surfaced);
        if (target.level() instanceof ServerLevel tsl) {
            tsl.sendParticles(ParticleTypes.SOUL, surfaced.getX(), surfaced.getY(), surfaced.getZ(), 30, 0.4, 0.4, 0.4, 0.05);
            tsl.playSound(null, surfaced.blockPosition(), SoundEvents.EVOKER_CAST_SPELL, SoundSource.PLAYERS, 1f, 0.5f);
        }
        // The original is removed only after the copy is added to the target's level.
        discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (level().isClientSide()) {
            super.onHitEntity(result);
            return;
        }
        // Hits on non-living entities or on the owner go to the base projectile handling, and no
        // curse is applied.
        if (!(result.getEntity() instanceof LivingEntity target) || target == getOwner()) {
            super.onHitEntity(result);
            return;
        }
        LivingEntity owner = getOwner() instanceof LivingEntity le ? le : null;
        // Allies of the owner are also left to the base handling; an owner that is missing or not
        // living skips this check.
        if (owner != null && BeyonderUtil.areAllies(owner, target)) {
            super.onHitEntity(result);
            return;
        }

        EnumSet<CurseEffect> effects = CurseEffect.parse(getPersistentData().getString("wovenCurseIds"));
        // If no effect ids parse, the thread is removed without applying anything.
        if (effects.isEmpty()) {
            discard();
            return;
        }

        CurseWeaver.applyTo(target, owner, effects,
                getPersistentData().getInt("wovenCursePower"),
                CurseWeaver.durationFor(weaverSequence()));

        if (level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, target.getX(),
                    target.getY() + target.getBbHeight() * 0.5, target.getZ(), 40, 0.4, 0.6, 0.4, 0.08);
            sl.playSound(null, target.blockPosition(), SoundEvents.ILLUSIONER_MIRROR_MOVE, SoundSource.PLAYERS, 1f, 0.6f);
        }
        discard();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The target UUID is written only when set, and slip progress is saved with it so a
        // reloaded thread resumes its wait.
        if (targetUUID != null) tag.putUUID("wovenCurseTarget", targetUUID);
        tag.putInt("wovenCurseSlipTicks", slipTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.hasUUID("wovenCurseTarget")) targetUUID = tag.getUUID("wovenCurseTarget");
        slipTicks = tag.getInt("wovenCurseSlipTicks");
    }
}
