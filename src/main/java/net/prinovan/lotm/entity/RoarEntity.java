package net.prinovan.lotm.entity;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.prinovan.lotm.caps.BeyonderHolder;
import net.prinovan.lotm.caps.BeyonderHolderAttacher;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

public class RoarEntity extends LOTMProjectile {

    private static final EntityDataAccessor<Boolean> DATA_DANGEROUS = SynchedEntityData.m_135353_(RoarEntity.class, EntityDataSerializers.f_135035_);

    public RoarEntity(EntityType<? extends RoarEntity> entityType, Level level) {
        super(entityType, level);
    }

    public RoarEntity(Level level, LivingEntity owner, double ownerX, double ownerY, double ownerZ) {
        super(EntityInit.ROAR_ENTITY.get(), owner, ownerX, ownerY, ownerZ, level);
    }

    @Override protected float m_6884_()            { return 1.0f; }
    public boolean m_6060_()                       { return false; }
    public boolean m_20068_()                      { return true; }
    @NotNull public ParticleOptions m_5967_() { return ParticleInit.NULL_PARTICLE.get(); }

    @Override
    protected void m_5790_(EntityHitResult result) {
        if (this.m_9236_().m_5776_() || this.m_19749_() == null) return;
        Entity ent = result.m_82443_();
        float scale = BeyonderUtil.getScale(this);
        // Any projectile closer than 5 clears a block sphere of 3 * scale, which is 6 at scale 2.
        // This happens even when the owner is not living.
        if (ent.m_20270_(this) < 5.0F && ent instanceof Projectile) {
            float explosionRadius = 3.0F * scale;
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this.m_19749_(), this.m_20097_(), explosionRadius, explosionRadius);
        }
        if (ent instanceof LivingEntity livingEntity) {
            if (this.m_19749_() instanceof LivingEntity owner) {
                if (!BeyonderUtil.areAllies(livingEntity, owner) && livingEntity != owner) {
                    // The int cast truncates: at scale 1.26 this deals 25, not 25.2.
                    livingEntity.m_6469_(BeyonderUtil.genericSource(this.m_19749_(), livingEntity), (int) (20 * scale));
                    float explosionRadius = 3.0F * scale;
                    BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this.m_19749_(), this.m_20097_(), explosionRadius, explosionRadius);
                }
            } else {
                // The owner is present but not a LivingEntity here, so there is no ally check and
                // no block sphere.
                livingEntity.m_6469_(BeyonderUtil.genericSource(this, livingEntity), (int) (20 * scale));
            }
        }
        this.m_146870_();
    }

    @Override
    protected void m_8060_(BlockHitResult result) {
        // Block hits do not remove the roar; it keeps travelling and clears blocks during its tick
        // instead.
        if (this.m_9236_().m_5776_()) return;
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    protected int defaultSequence() { return 4; }

    @Override
    protected int defaultMaxHealth() { return 2500; }

    @Override
    protected AABB interactionBounds() {
        return this.m_20191_().m_82400_(1.5F * BeyonderUtil.getScale(this));
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_DANGEROUS, false);
    }

    public boolean isDangerous() {
        return this.f_19804_.m_135370_(DATA_DANGEROUS);
    }

    protected boolean m_5931_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        float scale = BeyonderUtil.getScale(this);
        float radius = 1.5F * scale;

        if (!m_9236_().m_5776_()) {
            if (m_9236_() instanceof ServerLevel serverLevel) {
                serverLevel.m_8767_(ParticleTypes.f_235902_, this.m_20185_(), this.m_20186_(), this.m_20189_(), 0, 0.0, 0.0, 0.0, 0.0);
            }

            // The int casts truncate toward zero, so a coordinate of -3.7 becomes -3 rather than
            // -4.
            BlockPos centerPos = new BlockPos((int) this.m_20185_(), (int) this.m_20186_(), (int) this.m_20189_());
            // The scanned cube has side 2 * (int) radius + 1. A radius of 6 gives 13 per side, or
            // 2197 positions per tick.
            for (BlockPos pos : BlockPos.m_121940_(
                    centerPos.m_7918_(-(int) radius, -(int) radius, -(int) radius),
                    centerPos.m_7918_((int) radius, (int) radius, (int) radius))) {

                Vec3i vec = new Vec3i(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
                if (pos.m_123331_(vec) <= radius * radius) {
                    BlockState state = this.m_9236_().m_8055_(pos);
                    Block block = state.m_60734_();
                    float blockStrength = block.m_155943_();
                    float obsidianStrength = Blocks.f_50080_.m_155943_();

                    // Blocks no stronger than obsidian are cleared, except Blocks.f_50752_.
                    if (blockStrength <= obsidianStrength && block != Blocks.f_50752_) {
                        BeyonderUtil.setAir(this, pos);
                    }
                }
            }

            // Runs once, when f_19797_ equals 1, and only for player owners at sequence 4 or
            // lower. Sequence 4 targets scale 3; sequence 0 targets 7.
            if (this.m_19749_() instanceof Player player && this.f_19797_ == 1) {
                BeyonderHolder holder = BeyonderHolderAttacher.getHolderUnwrap(player);
                int sequence = holder.getSequence();
                if (sequence <= 4) {
                    BeyonderUtil.setTargetScale(this, 7 - sequence);
                }
            }

            if (this.f_19797_ % 5 == 0) {
                // At scale 3 this emits 60 particles; from scale 5 up it stays at 100.
                int numParticles = (int) Math.min(100, 20 * scale);
                Random random = new Random();

                for (int i = 0; i < numParticles; i++) {
                    double angle = random.nextDouble() * 2 * Math.PI;
                    // Distance is uniform rather than its square root, so particles cluster toward
                    // the vertical axis. Height is spread evenly from minus radius to plus radius.
                    double distance = random.nextDouble() * radius;
                    double offsetX = distance * Math.cos(angle);
                    double offsetZ = distance * Math.sin(angle);
                    double offsetY = (random.nextDouble() * (radius) * 2) - radius;

                    if (m_9236_() instanceof ServerLevel serverLevel) {
                        serverLevel.m_8767_(ParticleTypes.f_123813_, this.m_20185_() + offsetX, this.m_20186_() + offsetY, this.m_20189_() + offsetZ, 0, 0.0, 0.0, 0.0, 0.0);
                    }
                }
            }

            // At scale 2 the damage is 20. roarExplode then gets 10 as its radius argument, and
            // each pulse deals about 6.67.
            float damage = 10.0f * scale;
            List<LivingEntity> entities = this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(radius));

            for (LivingEntity entity : entities) {
                // A non-living owner means the roar deals no area damage at all.
                if (this.m_19749_() instanceof LivingEntity owner) {
                    if ((entity != this.m_19749_() && !BeyonderUtil.areAllies(entity, owner))) {
                        int sequence = BeyonderUtil.getSequence(owner);
                        int hitSequence = BeyonderUtil.getSequence(entity);
                        // A target whose sequence is more than two above the owner's (owner 4,
                        // target 7) sets off roarExplode and removes the roar. At 6 it only takes
                        // pulse damage. The loop keeps running after removal, so each further such
                        // target in the same tick explodes again.
                        if (hitSequence > sequence + 2) {
                            this.roarExplode(damage / 2, this.m_20097_(), BeyonderUtil.getScale(this));
                            this.m_9236_().m_5594_(null, this.m_20097_(), SoundEvents.f_11913_, SoundSource.AMBIENT, 10.0f, 1.5f);
                            this.m_146870_();
                        } else if (this.f_19797_ % 5 == 0) {
                            entity.m_6469_(BeyonderUtil.explosionSource(owner, entity), damage / 3);
                        }
                    }
                }
            }

            // Removal at f_19797_ 75 caps the lifetime whether or not anything was hit.
            if (this.f_19797_ >= 75) {
                this.m_146870_();
            }
        }
    }

    /**
     * Every living entity in the box takes the same 10 * scale regardless of distance. The radius
     * is truncated to whole blocks before the box is built, and with no owner the roar itself is
     * the damage source.
     */
    public void roarExplode(double explosionRadius, BlockPos position, float scale) {
        List<Entity> entities = m_9236_().m_45933_(this, new AABB(
                position.m_7918_((int) -explosionRadius, (int) -explosionRadius, (int) -explosionRadius),
                position.m_7918_((int) explosionRadius, (int) explosionRadius, (int) explosionRadius)));

        for (Entity entity : entities) {
            if (entity instanceof LivingEntity livingEntity) {
                if (this.m_19749_() == null) {
                    livingEntity.m_6469_(BeyonderUtil.genericSource(this, livingEntity), 10 * scale);
                    continue;
                }
                livingEntity.m_6469_(BeyonderUtil.genericSource(this.m_19749_(), livingEntity), 10 * scale);
            }
        }
    }
}
