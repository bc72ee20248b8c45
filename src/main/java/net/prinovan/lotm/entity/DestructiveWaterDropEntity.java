/*
 * Water-drop projectile whose synced damage and radius drive all of its effects. Each server-side
 * touch or hit, and each server tick with suitable entities close by, calls
 * BeyonderUtil.destroyBlocksInSphereNotHittingOwner centred on the block under the drop. DAMAGE,
 * RADIUS and MAX_LIFE are held in synced entity data, so values set through the setters on the
 * server reach clients, and the getters read them fresh at every use. tick also removes the drop
 * once its lifetime has passed and lets it swallow small non-living entities. GeckoLib plays a
 * looping orbit animation through a single controller.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DestructiveWaterDropEntity extends LOTMProjectile implements GeoEntity {

    /**
     * Defaults set in defineSynchedData are 1, 1 and 300. The damage value also serves as the size
     * limit for entities the drop can swallow in tick.
     */
    private static final EntityDataAccessor<Integer> DAMAGE = SynchedEntityData.defineId(DestructiveWaterDropEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> RADIUS = SynchedEntityData.defineId(DestructiveWaterDropEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(DestructiveWaterDropEntity.class, EntityDataSerializers.INT);
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation ORBIT_ANIMATION = RawAnimation.begin().thenLoop("animation.destructivewater.orbit");

    public DestructiveWaterDropEntity(EntityType<? extends DestructiveWaterDropEntity> entityType, Level level) {
        super(entityType, level);
    }

    public DestructiveWaterDropEntity(Level level, LivingEntity shooter, double offsetX, double offsetY, double offsetZ) {
        super(EntityInit.DESTRUCTIVE_WATER_DROP.get(), shooter, offsetX, offsetY, offsetZ, level);
    }

    @Override
    protected float getInertia() {
        return 1.0F;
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
    public void playerTouch(Player pPlayer) {
        {
            // Only the server runs the blast, and it is centred on getOnPos, the block beneath the
            // drop, not on the player who touched it.
            if (!this.level().isClientSide()) {
                BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
            }
        }
    }

    @Override
    protected void onHit(HitResult pResult) {
        // onHit does not call the superclass version, so this single blast replaces whatever
        // handling the inherited onHit would run.
        if (!this.level().isClientSide()) {
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
        }
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (!this.level().isClientSide()) {
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult result) {
        if (!this.level().isClientSide()) {
            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
        }
    }

    /**
     * Returning false keeps the drop out of ray picks, so players cannot aim at it or hit it
     * directly.
     */
    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    protected int defaultSequence() {
        return 3;
    }

    @Override
    protected int defaultMaxHealth() {
        return 1500;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DAMAGE, 1);
        builder.define(RADIUS, 1);
        builder.define(MAX_LIFE, 300);
    }

    @Override
    protected boolean shouldBurn() {
        return false;
    }

    public int getDamage() {
        return entityData.get(DAMAGE);
    }

    public void setDamage(int damage) {
        entityData.set(DAMAGE, damage);
    }

    public int getMaxLife() {
        return entityData.get(MAX_LIFE);
    }

    public void setMaxLife(int maxLife) {
        entityData.set(MAX_LIFE, maxLife);
    }

    public int getRadius() {
        return entityData.get(RADIUS);
    }

    public void setRadius(int radius) {
        entityData.set(RADIUS, radius);
    }

    @Override
    public void tick() {
        super.tick();
        // The lifetime is checked only on ticks divisible by 20, so removal rounds up to the next
        // multiple of 20. With MAX_LIFE 300 the drop goes at tick 300; with 310 it lasts until
        // tick 320.
        if (tickCount % 20 == 0 && tickCount >= getMaxLife()) {
            discard();
        }
        if (level() instanceof ServerLevel serverLevel) {
            int damage = getDamage();
            double xSpawn = getX() + BeyonderUtil.getRandomInRange(damage);
            double ySpawn = getY() + BeyonderUtil.getRandomInRange(damage);
            double zSpawn = getZ() + BeyonderUtil.getRandomInRange(damage);
            // The call passes 3 as the search distance. Other water drops are skipped so that
            // drops fired together neither consume nor trigger one another.
            for (Entity entity : BeyonderUtil.getEntitiesNearby(this, Entity.class, 3)) {
                if (entity instanceof DestructiveWaterDropEntity) {
                    continue;
                }
                // A non-living entity is swallowed only if AABB.getSize, the average edge length
                // of its box, is no larger than the damage value. With the default damage of 1, a
                // 0.25-block item qualifies and a 2-block-wide entity does not. Both entities are
                // discarded before the blast, and the loop does not exit, so later entities in the
                // list are still processed this tick.
                if (!(entity instanceof LivingEntity)) {
                    if (entity.getBoundingBox().getSize() <= getDamage()) {
                        if (!BeyonderUtil.isProtectedCorpse(entity)) {
                            entity.discard();
                            this.discard();
                            BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
                        }
                    }
                }
                // Each living entity in range triggers its own blast on every server tick, so two
                // mobs nearby mean two sphere destructions per tick. The drop itself is not
                // removed here.
                if (entity instanceof LivingEntity) {
                    BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, getOnPos(), getRadius(), getDamage());
                }
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of 0 makes the controller switch to the animation at once.
        controllers.add(new AnimationController<>(this, "orbit_controller", 0, this::animationPredicate));
    }

    /**
     * The predicate always sets the looping orbit animation and continues, so the drop plays
     * nothing else.
     */
    private PlayState animationPredicate(AnimationState<DestructiveWaterDropEntity> state) {
        state.getController().setAnimation(ORBIT_ANIMATION);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }
}
