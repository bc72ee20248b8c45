package net.prinovan.lotm.util.Morph.Entities;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.prinovan.lotm.util.Morph.Util.MorphUtil;

public class EntityFakeTarget extends AbstractOwnableMob<LivingEntity> {
    public EntityFakeTarget(EntityType<? extends AbstractOwnableMob<?>> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Always no AI, invulnerable, silent and without physics, so it only moves where the tick
        // places it.
        this.m_21557_(true);
        this.m_20331_(true);
        this.m_20225_(true);
        this.f_19794_ = true;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // An owner that cannot be found removes this target.
        if (getOwner() == null) {
            this.m_146870_();
        } else {
            LivingEntity owner = getOwner();
            // Sit at the point the owner is looking at, up to 30 blocks away
            HitResult hitResult = ProjectileUtil.m_278180_(owner, entity -> !entity.m_7307_(owner), 30);
            this.m_146884_(hitResult.m_82450_());
            // Once the owner loses its morph, the target is removed.
            if (!MorphUtil.hasMorph(owner)) {
                this.m_146870_();
            }
        }
    }

    @Override
    public boolean m_7307_(Entity pEntity) {
        // Never allied with anyone, so nothing treats it as a teammate.
        return false;
    }

    public boolean m_20031_(Team team) {
        return false;
    }

    @Override
    public boolean m_147207_(MobEffectInstance pEffectInstance, Entity pEntity) {
        return false;
    }

    @Override
    public boolean m_7301_(MobEffectInstance pEffectInstance) {
        return false;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Damage tagged by this tag discards the target, and the false return means it never takes
        // damage.
        if (source.m_269533_(DamageTypeTags.f_268738_)) {
            this.m_146870_();
        }
        return false;
    }

    protected void m_7355_(BlockPos pPos, BlockState pState) {}

    @Override
    public void m_20256_(Vec3 pVec) {}

    @Override
    public Vec3 m_20184_() {
        return Vec3.f_82478_;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }

    public boolean m_6051_() {
        return false;
    }

    protected void m_6677_(DamageSource pDamageSource) {}

}
