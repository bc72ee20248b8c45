/*
 * A placeholder mob that moves each tick to the point its owner is looking at. It removes itself
 * when the owner can't be found or no longer has a morph. The constructor turns off AI, sound and
 * physics. The overrides refuse effects, damage, motion, picking and alliances, so the entity only
 * exists as a position in the world. Damage that bypasses invulnerability is the one kind of harm
 * that removes it.
 */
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
        this.setNoAi(true);
        this.setInvulnerable(true);
        this.setSilent(true);
        this.noPhysics = true;
    }

    @Override
    public void tick() {
        super.tick();
        // The owner is looked up again on every tick, so an owner that has left the level removes
        // this entity on the next tick.
        if (getOwner() == null) {
            this.discard();
        } else {
            LivingEntity owner = getOwner();
            // Sit at the point the owner is looking at, up to 30 blocks away
            HitResult hitResult = ProjectileUtil.getHitResultOnViewVector(owner, entity -> !entity.isAlliedTo(owner), 30);
            this.setPos(hitResult.getLocation());
            // The position is set before this check, so the entity has already moved on the tick
            // it is discarded.
            if (!MorphUtil.hasMorph(owner)) {
                this.discard();
            }
        }
    }

    @Override
    public boolean isAlliedTo(Entity pEntity) {
        return false;
    }

    public boolean isAlliedTo(Team team) {
        return false;
    }

    @Override
    public boolean addEffect(MobEffectInstance pEffectInstance, Entity pEntity) {
        return false;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance pEffectInstance) {
        return false;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only damage types tagged as bypassing invulnerability remove the entity. Every call
        // returns false, so no damage is ever reported as taken.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            this.discard();
        }
        return false;
    }

    protected void playStepSound(BlockPos pPos, BlockState pState) {}

    @Override
    public void setDeltaMovement(Vec3 pVec) {}

    @Override
    public Vec3 getDeltaMovement() {
        return Vec3.ZERO;
    }

    @Override
    public boolean isPickable() {
        // Not pickable, so the crosshair and hit checks don't select it.
        return false;
    }

    public boolean onlyOpCanSetNbt() {
        return false;
    }

    protected void playHurtSound(DamageSource pDamageSource) {}

}
