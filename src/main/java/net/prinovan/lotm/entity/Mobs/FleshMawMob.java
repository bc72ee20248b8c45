/*
 * Defines an animated maw creature that opens when a target comes near and bites every living
 * entity around it. The bite is one heavy hit followed by bleeding chip damage on each later tick.
 * Its state lives in synched entity data: the server tick counts bite ticks and cooldown and
 * switches the animation state, and the GeckoLib controller reads that state to pick a looping or
 * play-once animation. When flagged bite-then-despawn, it instead pins itself ahead of and below
 * its owner, bites on its first tick and discards itself soon after. Kills made for an eligible
 * owner feed that owner's flesh-and-blood store.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.SecretsSupplicantClass;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

import java.util.List;

public class FleshMawMob extends LOTMob implements GeoEntity {

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * All six values are synched to clients. ANIMATION_STATE stores a MawAnimationState id, and
     * IS_OPEN is rewritten alongside it by both playAnimation and stopAnimation, so the two stay
     * consistent.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_OPEN =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> BITE_TICKS =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BITE_COOLDOWN =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.INT);
    /**
     * Lifetime in ticks, compared against tickCount; the default 0 means no lifetime limit.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.INT);
    /**
     * When true, tick runs the one-shot summon sequence, velocity changes are ignored, collision
     * is disabled and no hurt sound plays.
     */
    private static final EntityDataAccessor<Boolean> BITE_THEN_DESPAWN =
            SynchedEntityData.defineId(FleshMawMob.class, EntityDataSerializers.BOOLEAN);

    /**
     * BITE_DURATION seeds the bite countdown. The heavy hit lands when it reaches 15, chip damage
     * follows on each tick down to 0, and then BITE_COOLDOWN_DURATION ticks must pass before the
     * next bite.
     */
    private static final int BITE_DURATION = 30;
    private static final int BITE_COOLDOWN_DURATION = 40;
    private static final float BITE_DAMAGE = 22.0F;
    private static final float BITE_RANGE = 3.0F;
    private static final float OPEN_RANGE = 8.0F;

    public enum MawAnimationState {
        IDLE_CLOSED(0),
        IDLE_OPEN(1),
        BITE(2);

        private final int id;

        MawAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Maps a synched or saved id back to a state; an unknown id, such as 5, falls back to
         * IDLE_CLOSED rather than failing.
         */
        public static MawAnimationState fromId(int id) {
            for (MawAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE_CLOSED;
        }
    }

    public FleshMawMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Defaults leave a fresh maw closed, not biting, off cooldown, with no lifetime limit and
        // in normal rather than despawn mode.
        super.defineSynchedData(builder);
        builder.define(ANIMATION_STATE, MawAnimationState.IDLE_CLOSED.getId());
        builder.define(IS_OPEN, false);
        builder.define(BITE_TICKS, 0);
        builder.define(BITE_COOLDOWN, 0);
        builder.define(MAX_LIFE, 0);
        builder.define(BITE_THEN_DESPAWN, false);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.SECRETSSUPPLICANT.get();
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 1000000000;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win. Floating beats wandering, and targeting prefers whoever hurt the maw,
        // then the nearest visible living entity of any kind.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true));
    }

    public void setMaxLife(int maxLife) {
        this.entityData.set(MAX_LIFE, maxLife);
    }

    public int getMaxLife() {
        return this.entityData.get(MAX_LIFE);
    }

    @Override
    public boolean canBeCollidedWith() {
        // In bite-then-despawn mode the maw is placed around its owner, so it stops acting as a
        // collidable body there.
        if (getBiteThenDespawn()){
            return false;
        }
        return super.canBeCollidedWith();
    }

    @Override
    public boolean isPushable() {
        // Pushing is disabled both ways: the maw cannot be shoved, and the empty overrides below
        // stop it pushing others.
        return false;
    }

    @Override
    protected void doPush(Entity entity) {

    }

    @Override
    public void push(Entity entity) {

    }

    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {
        // Renders out to a squared distance of 1,000,000, which is 1000 blocks; shouldRender and
        // the 6000-block culling box below keep it from being culled by position.
        return pDistance < 1000000.0D;
    }

    @Override
    public boolean isAlwaysTicking() {
        return true;
    }

    @Override
    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        return new AABB(
                this.getX() - 3000, this.getY() - 3000, this.getZ() - 3000,
                this.getX() + 3000, this.getY() + 3000, this.getZ() + 3000
        );
    }

    @Nullable
    @Override
    protected SoundEvent getHurtSound(DamageSource pDamageSource) {
        if (getBiteThenDespawn()){
            return null;
        }
        return super.getHurtSound(pDamageSource);
    }


    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {

            // Bite-then-despawn sequence keyed on tickCount: up to tick 14 it follows the owner,
            // at tick 1 it starts a bite, and from tick 31 on it is removed.
            if (getBiteThenDespawn()){
                if (tickCount <= 14 && getOwner() != null){
                    LivingEntity player = (LivingEntity) getOwner();
                    // The owner's damage value for the devouring ability sets both the reach and
                    // the depth. The horizontal look direction is scaled to damage/2 and then by
                    // lookVecAmount, and the maw sits damage*0.8 below the owner.
                    int damage =  (int) BeyonderUtil.getDamage(player, ItemInit.FLESH_AND_BLOOD_DEVOURING.get());
                    float lookVecAmount = 2.0f;
                    // The factor stays 2.0 below sequence 5. With damage 10 at sequence 6, the
                    // factor is 2 + 6/6 = 3, so the maw lands 5*3 = 15 blocks ahead and 8 blocks
                    // down.
                    if (BeyonderUtil.getSequence(player) >= 5){
                        lookVecAmount = 2.0f + ((float) BeyonderUtil.getSequence(player) / 6.0f);
                    }
                    Vec3 lookVec = player.getLookAngle();
                    // The vertical part is zeroed before normalizing, so looking up or down does
                    // not shorten the horizontal reach.
                    lookVec = new Vec3(lookVec.x, 0, lookVec.z).normalize().scale((double) damage / 2.0);
                    this.moveTo(player.getX() + (lookVec.x * lookVecAmount), player.getY() - ((double) damage * 0.8), player.getZ() + (lookVec.z * lookVecAmount), player.getYRot(), player.getXRot());
                }
                if (tickCount >= 31){
                    discard();
                }
                // triggerBite sets 30 and the countdown block below already decrements it this
                // tick. The counter therefore reads 29 at tick 1, reaches 15 at tick 15 (right
                // after following stops) and reaches 0 at tick 30, one tick before discard.
                if (tickCount == 1){
                    triggerBite();
                }
            }


            // A MaxLife of 0 disables the limit. Otherwise the maw is discarded once tickCount
            // reaches it, in either mode.
            if (this.getMaxLife() != 0){
                if (tickCount >= this.getMaxLife()){
                    discard();
                }
            }

            LivingEntity target = this.getTarget();

            // The cooldown counts down to 0 and stops there; a bite may start only when it is
            // exactly 0.
            if (getBiteCooldown() > 0) {
                setBiteCooldown(getBiteCooldown() - 1);
            }

            int biteTicks = getBiteTicks();
            if (biteTicks > 0) {
                biteTicks--;
                setBiteTicks(biteTicks);
                // getBiteTicks() below reads the value just stored. The heavy BITE_DAMAGE *
                // scaleSize hit lands only on the tick the counter becomes 15. Each tick from 14
                // through 0 deals 5 * scaleSize plus bleeding.
                if (biteTicks <= 15 ) {
                    List<LivingEntity> entities = BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, scaleSize() * 0.55); // Maw range is about half of its size so you can walk up to the borders and still take damage
                    for (LivingEntity entity : entities) {
                        // With an owner, the owner itself and anyone the helper reports as its
                        // ally are skipped; without one, every living entity in range is hit.
                        if (getOwner() != null){
                            if (entity == (LivingEntity) getOwner()){
                                continue;
                            }
                            if (getBiteTicks() == 15) {
                                if (!BeyonderUtil.areAllies(entity, (LivingEntity) getOwner())) {
                                    entity.hurt(BeyonderUtil.genericSource((LivingEntity) getOwner(), entity), BITE_DAMAGE * scaleSize());
                                }
                            } else {
                                if (!BeyonderUtil.areAllies(entity, (LivingEntity) getOwner())) {
                                    entity.hurt(BeyonderUtil.genericSource((LivingEntity) getOwner(), entity), 5 * scaleSize());
                                    BeyonderUtil.applyBleeding(entity, 50, 2);
                                }
                            }
                        } else if (getBiteTicks() == 15){
                            entity.hurt(BeyonderUtil.genericSource((LivingEntity) getOwner(), entity), BITE_DAMAGE * scaleSize());
                        } else {
                            entity.hurt(BeyonderUtil.genericSource((LivingEntity) getOwner(), entity), 5 * scaleSize());
                            BeyonderUtil.applyBleeding(entity, 50, 2);
                        }
                    }
                }
            }

            // While the animation state is BITE, the open/close logic is skipped. Once the bite
            // countdown has run out, the maw closes and the bite cooldown starts.
            if (isBiting() && getBiteTicks() == 0) {
                // In normal mode triggerBite runs after the countdown block, so a bite started at
                // tick T hits 0 at T+30, and the cooldown reaches 0 at T+70. That makes 70 ticks
                // the shortest gap between bites.
                setBiteCooldown(BITE_COOLDOWN_DURATION);
                closeMaw();
            }
            if (!isBiting()) {
                // The maw opens once the target is within 0.6 of scaleSize, but bites only inside
                // the fixed 3-block BITE_RANGE, so a large maw can stay open without biting.
                if (target != null && this.distanceTo(target) <= (this.scaleSize() * 0.6)) {
                    if (!isOpen()) {
                        openMaw();
                    }

                    if (getBiteCooldown() == 0 && this.distanceTo(target) <= BITE_RANGE) {
                        triggerBite();
                    }
                } else {
                    if (isOpen()) {
                        closeMaw();
                    }
                }
            }
        }
    }

    public void playAnimation(MawAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
        // Every state other than IDLE_CLOSED marks the maw open, so BITE also counts as open.
        this.entityData.set(IS_OPEN, state == MawAnimationState.IDLE_OPEN || state == MawAnimationState.BITE);
    }

    public void stopAnimation() {
        this.entityData.set(ANIMATION_STATE, MawAnimationState.IDLE_CLOSED.getId());
        this.entityData.set(IS_OPEN, false);
    }

    public void openMaw() {
        playAnimation(MawAnimationState.IDLE_OPEN);
    }

    public void closeMaw() {
        stopAnimation();
    }

    public void triggerBite() {
        // Starts the countdown and the play-once bite animation together. isBiting then stays true
        // until tick sees the counter at 0 and closes the maw.
        setBiteTicks(BITE_DURATION);
        playAnimation(MawAnimationState.BITE);
    }

    public boolean isBiting() {
        return getCurrentAnimationState() == MawAnimationState.BITE;
    }

    public boolean isOpen() {
        return this.entityData.get(IS_OPEN);
    }

    public MawAnimationState getCurrentAnimationState() {
        return MawAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public int getBiteTicks() {
        return this.entityData.get(BITE_TICKS);
    }

    private void setBiteTicks(int ticks) {
        this.entityData.set(BITE_TICKS, ticks);
    }

    public int getBiteCooldown() {
        return this.entityData.get(BITE_COOLDOWN);
    }

    public void setBiteCooldown(int cooldown) {
        this.entityData.set(BITE_COOLDOWN, cooldown);
    }

    public boolean getBiteThenDespawn(){
        return this.entityData.get(BITE_THEN_DESPAWN);
    }

    public void setBiteThenDespawn(boolean bool){
        this.entityData.set(BITE_THEN_DESPAWN, bool);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // IS_OPEN is not saved; readAdditionalSaveData rebuilds it through playAnimation from the
        // saved animation state.
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("BiteTicks", getBiteTicks());
        compound.putInt("BiteCooldown", getBiteCooldown());
        compound.putBoolean("BiteThenDespawn", getBiteThenDespawn());
        compound.putInt("MaxLife", getMaxLife());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        playAnimation(MawAnimationState.fromId(compound.getInt("AnimationState")));
        setBiteTicks(compound.getInt("BiteTicks"));
        setBiteCooldown(compound.getInt("BiteCooldown"));
        setBiteThenDespawn(compound.getBoolean("BiteThenDespawn"));
        setMaxLife(compound.getInt("MaxLife"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A transition length of 0 ticks makes the controller switch at once whenever predicate
        // picks a new animation.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public boolean killedEntity(ServerLevel pLevel, LivingEntity pEntity) {
        if (getOwner() != null){
            LivingEntity owner = (LivingEntity) getOwner();
            // Only when the helper check passes for this pathway and the value 6 does the owner
            // gain flesh and blood, at twice the usual amount for the victim. The gain is granted
            // whenever the stored fleshAndBloodAmount in the owner's persistent data is at or
            // below that sequence's maximum.
            if (BeyonderUtil.currentPathwayAndSequenceMatchesNoException(owner, BeyonderClassInit.SECRETSSUPPLICANT.get(), 6)){
                CompoundTag tag = owner.getPersistentData();
                int sequence = BeyonderUtil.getSequence(owner);
                int fleshAndBloodAmount = tag.getInt("fleshAndBloodAmount");
                if (fleshAndBloodAmount <= SecretsSupplicantClass.getMaxFleshAndBlood(sequence)) {
                    BeyonderUtil.addFleshAndBlood(owner, 2 * SecretsSupplicantClass.getFleshAndBloodAddition(pEntity));
                }
            }
        }
        return super.killedEntity(pLevel, pEntity);
    }

    @Override
    public void setDeltaMovement(double pX, double pY, double pZ) {
        // Velocity writes are dropped in bite-then-despawn mode, so knockback or gravity applied
        // through either overload cannot move the maw off the spot moveTo chose.
        if (getBiteThenDespawn()){
            return;
        }
        super.setDeltaMovement(pX, pY, pZ);
    }

    @Override
    public void setDeltaMovement(Vec3 pDeltaMovement) {
        if (getBiteThenDespawn()){
            return;
        }
        super.setDeltaMovement(pDeltaMovement);
    }


    /**
     * Picks the animation from the synched state: looping clips for the two idle states and a
     * play-once bite, with any other state shown as closed.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        switch (getCurrentAnimationState()) {
            case IDLE_OPEN -> {
                animationState.getController().setAnimation(RawAnimation.begin().then("idleopen", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
            case BITE -> {
                animationState.getController().setAnimation(RawAnimation.begin().then("bite", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            default -> {
                animationState.getController().setAnimation(RawAnimation.begin().then("idleclosed", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        // Offspring is a plain new FLESH_MAW with default synched data, so it starts in normal
        // mode with no lifetime limit.
        return EntityInit.FLESH_MAW.get().create(serverLevel);
    }

    public static AttributeSupplier setAttributes() {
        // Base mob attributes plus a large health pool, melee damage, attack speed and a slow
        // walk.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 240.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ATTACK_SPEED, 1.5)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .build();
    }

    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> pAnimal, LevelAccessor pLevel, MobSpawnType pSpawnType, BlockPos pPos, RandomSource pRandom) {
        // Natural spawns only need a non-air block directly below the position; nothing else is
        // checked here.
        return !pLevel.getBlockState(pPos.below()).isAir();
    }
}
