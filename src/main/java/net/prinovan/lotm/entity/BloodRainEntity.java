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

/**
 * Falling blood droplet that hurts non-owner living targets, or feeds flesh and blood to one
 * pathway at sequence 6.
 */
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
    protected float m_6884_() {
        return 0.95F;
    }

    @Override
    public boolean m_20068_() {
        return false;
    }

    @Override
    public boolean m_6060_() {
        return false;
    }

    @Override
    public @NotNull ParticleOptions m_5967_() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected void m_5790_(EntityHitResult pResult) {
        if (!this.m_9236_().m_5776_() && pResult.m_82443_() instanceof LivingEntity target) {
            // Never hits its own owner; with no owner it also does nothing, so ownerless droplets
            // pass through entities.
            if ((m_19749_() != null && target == m_19749_())) {
                return;
            }
            if (m_19749_() == null) {
                return;
            }
            // Discarded before effects are applied, so one droplet affects at most one target.
            m_146870_();
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(target, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6)) {
                BeyonderUtil.addFleshAndBlood(target, (int) (2f * scaleSize));
                return;
            }
            // Base damage 4 scaled by entity size; at scale 2 that is 8.
            target.m_6469_(BeyonderUtil.genericSource(m_19749_(), target), (4 * scaleSize));
            // Shortened invulnerability and hurt timers let many droplets land in quick
            // succession.
            target.f_19802_ = 2;
            target.f_20916_ = 2;
            target.f_20917_ = 2;
            BeyonderUtil.applyMobEffect(target, ModEffects.ARMOR_WEAKNESS.get(), 100, 1, false, false);
            BeyonderUtil.applyBleeding(target, 100, 3);
        }
    }
    /**
     * Scale is read once when the field initializes at construction, not each hit.
     */
    float scaleSize = BeyonderUtil.getScale(this);

    @Override
    protected void m_8060_(BlockHitResult result) {
        if (!this.m_9236_().f_46443_) {
            m_146870_();
        }
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    @Override
    protected boolean m_5931_() {
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            Vec3 vec3 = this.m_20184_();
            // Adds 0.05 downward speed per tick on top of normal projectile motion, so it falls
            // faster over time.
            this.m_20334_(vec3.f_82479_, vec3.f_82480_ - 0.05D, vec3.f_82481_);
            this.f_19864_ = true;
            // Removal is only checked on multiples of 20, so a droplet dies at tick 80.
            if (this.f_19797_ % 20 == 0 && f_19797_ >= 80) {
                m_146870_();
            }
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(new DustParticleOptions(Vec3.m_82501_(0xFF0000).m_252839_(), 1.0F),
                        this.m_20185_(), this.m_20186_() + 0.5, this.m_20189_(),
                        1, 0.1, 0.1, 0.1, 0);
            }
        }
    }

}
