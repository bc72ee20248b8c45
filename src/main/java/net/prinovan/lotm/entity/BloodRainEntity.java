/*
 * Runs a single drop of blood rain, a short-lived projectile that falls faster than normal gravity
 * and leaves red dust behind it on the server. When it lands on a living entity other than its
 * owner, it either feeds a Secrets Suppliant of sequence 6 with flesh and blood or damages the
 * target and applies armor weakness and bleeding. The size scale is read at impact and multiplies
 * both outcomes. The drop disappears on the first block it hits, or on its own starting at tick
 * 80.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.effect.ModEffects;

import org.jetbrains.annotations.NotNull;

public class BloodRainEntity extends LOTMProjectile {
    public BloodRainEntity(EntityType<? extends BloodRainEntity> entityType, Level level) {
        super(entityType, level);
    }

    public BloodRainEntity(Level level, LivingEntity shooter, double pOffsetX, double pOffsetY, double pOffsetZ) {
        super(EntityInit.BLOOD_RAIN_ENTITY.get(), shooter, pOffsetX, pOffsetY, pOffsetZ, level);
    }

    @Override
    protected int defaultSequence() {
        return 7;
    }

    @Override
    protected int defaultMaxHealth() {
        return 5;
    }

    @Override
    protected float getInertia() {
        return 0.95F;
    }

    @Override
    public boolean isNoGravity() {
        return false;
    }

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected void onHitEntity(EntityHitResult pResult) {
        if (!this.level().isClientSide() && pResult.getEntity() instanceof LivingEntity target) {
            // A hit on the owner, or any hit while there is no owner, leaves the drop flying
            // instead of removing it.
            if ((getOwner() != null && target == getOwner())) {
                return;
            }
            if (getOwner() == null) {
                return;
            }
            // The drop is removed before the effects run, so each drop affects one target only.
            discard();
            scaleSize = BeyonderUtil.getScale(this);
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(target, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6)) {
                // With a scale of 1.2, 2 × 1.2 = 2.4 is cut to 2. This target takes no damage or
                // effects.
                BeyonderUtil.addFleshAndBlood(target, (int) (2f * scaleSize));
                return;
            }
            target.hurt(BeyonderUtil.genericSource(getOwner(), target), (4 * scaleSize));
            // Shortening the invulnerability window set by hurt lets the next drops land damage
            // after 2 ticks instead of being ignored.
            target.invulnerableTime = 2;
            target.hurtTime = 2;
            target.hurtDuration = 2;
            BeyonderUtil.applyMobEffect(target, ModEffects.ARMOR_WEAKNESS.get(), 100, 1, false, false);
            BeyonderUtil.applyBleeding(target, 100, 3);
        }
    }
    /**
     * Read again on each hit, as the scale is set after construction.
     */
    float scaleSize = BeyonderUtil.getScale(this);

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide) {
            discard();
        }
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            Vec3 vec3 = this.getDeltaMovement();
            // Adds 0.05 of downward speed each tick on top of normal gravity. hurtMarked sends the
            // new velocity to clients.
            this.setDeltaMovement(vec3.x, vec3.y - 0.05D, vec3.z);
            this.hurtMarked = true;
            // The first tick that meets both conditions is 80, so a drop that never hits anything
            // lasts 80 ticks.
            if (this.tickCount % 20 == 0 && tickCount >= 80) {
                discard();
            }
            if (this.level() instanceof ServerLevel serverLevel) {
                // Sends one pure-red dust particle half a block above the drop, with a small 0.1
                // spread.
                serverLevel.sendParticles(new DustParticleOptions(Vec3.fromRGB24(0xFF0000).toVector3f(), 1.0F),
                        this.getX(), this.getY() + 0.5, this.getZ(),
                        1, 0.1, 0.1, 0.1, 0);
            }
        }
    }

}
