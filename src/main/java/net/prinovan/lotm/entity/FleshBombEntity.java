/*
 * Server-side projectile that falls, bounces and detonates when its tick count reaches a synced
 * fuse or when a non-allied living entity other than its owner comes near. Detonation damages
 * non-allied living entities in a wider radius, spawns 20 BloodRainEntity projectiles flung
 * outward from its position, then discards itself; it acts only when the owner is a LivingEntity.
 * The fuse lives in synched entity data, defaults to 100 ticks and is saved under "life". GeckoLib
 * drives the model through a single controller whose predicate returns CONTINUE.
 */
package net.prinovan.lotm.entity;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.util.BeyonderUtil;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class FleshBombEntity extends LOTMProjectile implements GeoEntity {
    public FleshBombEntity(EntityType<? extends LOTMProjectile> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }
    @Override
    protected int defaultSequence() {
        return 6;
    }

    @Override
    protected int defaultMaxHealth(){
        return 300;
    }
    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(FleshBombEntity.class, EntityDataSerializers.INT);

    @Override
    public boolean isOnFire() {
        return false;
    }

    @Override
    public boolean isNoGravity() {
        return false;
    }

    @Override
    protected ParticleOptions getTrailParticle() {
        return ParticleInit.NULL_PARTICLE.get();
    }

    @Override
    protected float getInertia() {
        return 0.98f;
    }

    @Override
    public void tick(){
        super.tick();
        if(!level().isClientSide()){
            scaleSize = BeyonderUtil.getScale(this);
            Vec3 motion = getDeltaMovement();
            // Each server tick horizontal speed keeps 98% and 0.03 is subtracted from vertical
            // speed, so motion (1, 0, 0) becomes (0.98, -0.03, 0).
            setDeltaMovement(motion.x * 0.98, motion.y - 0.03, motion.z * 0.98);
            if (onGround()) {
                Vec3 currentMotion = getDeltaMovement();
                // On the ground horizontal speed keeps 60% and vertical speed flips and keeps 30%,
                // so a downward -0.5 becomes an upward 0.15, giving shrinking bounces.
                setDeltaMovement(currentMotion.x * 0.6, -currentMotion.y * 0.3, currentMotion.z * 0.6);
            }

            // Flags the entity so the velocity changed above is sent to clients.
            hurtMarked = true;
            // With the default fuse of 100 this fires once tickCount reaches 100.
            if(tickCount >= getFuse()){
                explode();
            }
            if(getOwner() instanceof LivingEntity owner){
                // Trigger radius is 4 blocks times scale, e.g. 8 at scale 2; allies are skipped
                // and the first other non-owner entity ends the loop.
                for(LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 4f * scaleSize)){
                    if(BeyonderUtil.areAllies(livingEntity, owner)){
                        continue;
                    }
                    if(livingEntity != owner){
                        explode();
                        discard();
                        break;
                    }
                }
            }
        }
    }

    public void explode(){
        if(!level().isClientSide()){
            scaleSize = BeyonderUtil.getScale(this);
            if(getOwner() instanceof LivingEntity owner){
                for (LivingEntity livingEntity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 8f * scaleSize)){
                    if(livingEntity == owner){
                        continue;
                    }
                    if(!BeyonderUtil.areAllies(owner, livingEntity)){
                        // Damage is 14 times scale, e.g. 28 at scale 2.
                        livingEntity.hurt(BeyonderUtil.explosionSource(owner, livingEntity), (float) (10f + 4) * scaleSize);
                        // Clearing the hurt timers means the entity keeps no post-hit immunity
                        // window from this hit.
                        livingEntity.invulnerableTime = 0;
                        livingEntity.hurtTime = 0;
                        livingEntity.hurtDuration = 0;
                    }
                }
                // scatter blood rain in random directions over a sphere
                for(int i = 0; i < 20; i++){
                    double theta = random.nextDouble() * 2 * Math.PI;
                    // Taking acos of a uniform value in [-1, 1] spreads directions evenly over the
                    // sphere instead of bunching them at the poles; each unit vector is then
                    // scaled by a speed from 0.5 to 1.0.
                    double phi = Math.acos(2 * random.nextDouble() - 1);
                    double x = Math.sin(phi) * Math.cos(theta);
                    double y = Math.sin(phi) * Math.sin(theta);
                    double z = Math.cos(phi);
                    double speed = 0.5 + random.nextDouble() * 0.5;
                    BloodRainEntity bloodRain = new BloodRainEntity(level(), owner, x * speed, y * speed, z * speed);
                    bloodRain.setPos(getX(), getY(), getZ());
                    // Each drop gets the bomb's scale times a random factor floored at 0.5, so
                    // scale 2 yields 1 to 2.
                    BeyonderUtil.setScale(bloodRain, (float) (scaleSize * Math.max(0.5, Math.random())));
                    level().addFreshEntity(bloodRain);
                }
                discard();

            }
        }
    }
    /**
     * Set at construction and refreshed at the start of each server tick and each explode call.
     */
    public float scaleSize = BeyonderUtil.getScale(this);
    /**
     * The fuse is stored as an int and compared against tickCount.
     */
    public float getFuse(){
        return entityData.get(MAX_LIFE);
    }
    public void setLife(int life){
        entityData.set(MAX_LIFE, life);
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder){
        super.defineSynchedData(pBuilder);
        // Fuse stays at 100 ticks unless setLife or saved data changes it.
        pBuilder.define(MAX_LIFE, 100);
    }


    @Override
    public void readAdditionalSaveData(CompoundTag tag){
        // A tag without "life" keeps the current fuse.
        if(tag.contains("life")){
            entityData.set(MAX_LIFE, tag.getInt("life"));
        }
        super.readAdditionalSaveData(tag);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag){
        tag.putInt("life", entityData.get(MAX_LIFE));
        super.addAdditionalSaveData(tag);
    }
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition time of 0 switches animations without blending.
        controllers.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<FleshBombEntity> animationState){
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.geoCache;
    }
}
