/*
 * Defines a creature that closes distance with timed leaps. When a target is 4 to 12 blocks away
 * and no cooldown is running, a 20-tick leap countdown starts, velocity toward the target is
 * applied partway through, and damage is checked on the final ticks. The end of a leap starts an
 * 80-tick cooldown. Between leaps, a target within 3.5 blocks is hit every 30 ticks. Leap,
 * cooldown, lifetime and animation values are kept in synced entity data so the client-side
 * GeckoLib predicate can choose the leap, walk or alternate walk clip. The saved tag stores the
 * lifetime as ticks remaining.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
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

public class FleshSpiderMob extends LOTMob implements GeoEntity {

    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Remaining ticks of the current leap, counting down from LEAP_DURATION to 0.
     */
    private static final EntityDataAccessor<Integer> LEAP_TICKS =
            SynchedEntityData.defineId(FleshSpiderMob.class, EntityDataSerializers.INT);
    /**
     * Ticks until a new leap may start. It is set to LEAP_COOLDOWN_DURATION when a leap ends and
     * lowered by one each server tick.
     */
    private static final EntityDataAccessor<Integer> LEAP_COOLDOWN =
            SynchedEntityData.defineId(FleshSpiderMob.class, EntityDataSerializers.INT);
    /**
     * True from triggerLeap until LEAP_TICKS reaches 0. It blocks new leaps, close-range hits and
     * walk-state updates.
     */
    private static final EntityDataAccessor<Boolean> IS_LEAPING =
            SynchedEntityData.defineId(FleshSpiderMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds a SpiderAnimationState id as an INT.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(FleshSpiderMob.class, EntityDataSerializers.INT);
    /**
     * Lifetime in ticks, compared against tickCount; 0 disables it.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE =
            SynchedEntityData.defineId(FleshSpiderMob.class, EntityDataSerializers.INT);


    /**
     * With 20 ticks, velocity is applied when 6 remain, and damage can land while 5 down to 0
     * remain.
     */
    private static final int LEAP_DURATION = 20;
    /**
     * The cooldown starts only when a leap ends, so leaps begin at most once every 100 ticks (20
     * for the leap plus 80 for the cooldown).
     */
    private static final int LEAP_COOLDOWN_DURATION = 80;
    /**
     * Used both for the leap hit and for the close-range hit, each multiplied by scaleSize().
     */
    private static final float LEAP_DAMAGE = 23.0f;
    private static final float LEAP_DAMAGE_RANGE = 3.5f;

    /**
     * Spider animation states for syncing between client and server
     */
    public enum SpiderAnimationState {
        WALK(0),      // main walk animation
        WALK2(1),      // alternate walk animation
        LEAP(2);

        private final int id;

        SpiderAnimationState(int id) {
            this.id = id;
        }

        public int getId() { return id; }

        /**
         * Any id that matches no state falls back to WALK.
         */
        public static SpiderAnimationState fromId(int id) {
            for (SpiderAnimationState state : values()) {
                if (state.id == id) return state;
            }
            return WALK;
        }
    }

    public FleshSpiderMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor above needs a default here. The spider starts with no leap and no
        // cooldown.
        super.defineSynchedData(builder);
        builder.define(LEAP_TICKS, 0);
        builder.define(LEAP_COOLDOWN, 0);
        builder.define(IS_LEAPING, false);
        builder.define(ANIMATION_STATE, SpiderAnimationState.WALK.getId());
        builder.define(MAX_LIFE, 0);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        // Flesh creations belong to Secrets Supplicant pathway
        return BeyonderClassInit.SECRETSSUPPLICANT.get();
    }

    @Override
    public int getCurrentSequence() {
        // Flesh creations are Sequence 7
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 1000000000;
    }

    @Override
    public boolean shouldUseAbilities() {
        // Flesh creations don't use pathway abilities
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: floating (0), then strolling (5), then looking around
        // (6). No melee goal is added, so all damage comes from tick.
        this.goalSelector.addGoal(0, new FloatGoal(this));

        // Ground movement with standard AI
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The true argument requires a target to be in line of sight before it is picked.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class, true));
    }

    public void setMaxLife(int maxLife) {
        this.entityData.set(MAX_LIFE, maxLife);
    }

    public int getMaxLife() {
        return this.entityData.get(MAX_LIFE);
    }

    @Override
    public void tick() {
        super.tick();

        if (!this.level().isClientSide()) {
            // For example, a lifetime of 600 removes the spider once tickCount reaches 600. The
            // default of 0 never removes it.
            if (this.entityData.get(MAX_LIFE) != 0 && this.tickCount >= this.entityData.get(MAX_LIFE)) {
                this.discard();
            }
            // The target is read once here, and every step below in this tick uses that value.
            LivingEntity target = this.getTarget();

            // Handle leap cooldown tick-down
            if (getLeapCooldown() > 0) {
                setLeapCooldown(getLeapCooldown() - 1);
            }

            // Handle active leap
            int leapTicks = getLeapTicks();
            if (leapTicks > 0) {
                leapTicks--;
                setLeapTicks(leapTicks);

                // Perform the actual leap when 6 ticks of the animation remain
                if (leapTicks == this.LEAP_DURATION - 14 && target != null) {
                    // This runs once per leap, on the 14th tick after triggerLeap. If there is no
                    // target on that tick, the leap animation still plays but no jump happens.
                    performLeap(target);
                }

                // Leap damage logic
                if (target != null && this.distanceTo(target) <= LEAP_DAMAGE_RANGE && leapTicks <= LEAP_DURATION - this.LEAP_DURATION + 5) {
                    // The range condition reduces to leapTicks <= 5, so damage can land on each of
                    // the last six ticks while the target is within 3.5 blocks and passes
                    // isLookingAt with 45.
                    if(BeyonderUtil.isLookingAt(this, target, 45)) {
                        target.hurt(BeyonderUtil.genericSource(this, target), LEAP_DAMAGE * this.scaleSize());
                    }
                }


                // End leap state
                if (leapTicks == 0) {
                    // The cooldown is set on the same tick the leap ends, so the trigger check
                    // below sees 80 and cannot start another leap right away.
                    setIsLeaping(false);
                    setAnimationState(SpiderAnimationState.WALK);
                    // Start cooldown when leap finishes
                    setLeapCooldown(LEAP_COOLDOWN_DURATION);
                }
            }

            // Leap trigger logic
            if (!isLeaping() && getLeapCooldown() == 0 && target != null) {
                // Example: a target 3 blocks away is too close and one 15 blocks away is too far,
                // while one 8 blocks away starts a leap. The jump itself is aimed 14 ticks later,
                // from wherever both entities are then.
                double distance = this.distanceTo(target);
                // Leap when target is at medium range - not too close, not too far
                if (distance >= 4.0 && distance <= 12.0) {
                    triggerLeap();
                }
            }

            // Ground melee attack when close
            if (target != null && this.distanceTo(target) <= 3.5f && !isLeaping() && this.tickCount % 30 == 0) { // Limited attack frequency
                // Only on ticks where tickCount is a multiple of 30 and no leap is active. Unlike
                // the leap hit, it does not check isLookingAt.
                target.hurt(BeyonderUtil.genericSource(this, target), LEAP_DAMAGE * this.scaleSize());
            }

            // Update movement animations when not leaping
            if (!isLeaping()) {
                // When a leap ends, this runs on the same tick and overwrites the WALK set just
                // above with the state that matches the current motion.
                updateMovementAnimation();
            }
        }
    }



    /**
     * Perform the actual leap by applying velocity, making the spider jump at its target
     */
    private void performLeap(LivingEntity target) {
        Vec3 targetPos = target.position();
        Vec3 currentPos = this.position();
        // The direction is a 3D unit vector, so a target high above shortens the horizontal push.
        // Example: a target 8 blocks east and 2 blocks up gives direction (0.970, 0.243, 0),
        // upwardBoost 0.4 + 2 * 0.2 = 0.8, and velocity (1.067, 0.8, 0). A target below keeps the
        // boost at 0.4.
        Vec3 direction = targetPos.subtract(currentPos).normalize();
        double horizontalDistance = Math.sqrt(direction.x * direction.x + direction.z * direction.z);
        double verticalDistance = targetPos.y - currentPos.y;
        double leapStrength = 1.1; // Adjust for leap range

        // Boost upward if target is above the spider
        double upwardBoost = 0.4 + Math.max(0, verticalDistance * 0.2);

        Vec3 leapVelocity = new Vec3(
                direction.x * leapStrength,
                upwardBoost,
                direction.z * leapStrength
        );

        // The current motion is replaced, not added to, and hasImpulse marks the motion as
        // changed.
        this.setDeltaMovement(leapVelocity);
        this.hasImpulse = true;
    }
    /**
     * No cooldown check is made here. Calling this during a leap restarts the 20-tick countdown.
     */
    public void triggerLeap() {
        setLeapTicks(LEAP_DURATION);
        setIsLeaping(true);
        setAnimationState(SpiderAnimationState.LEAP);
    }

    public boolean isLeaping() {
        return this.entityData.get(IS_LEAPING);
    }

    public int getLeapTicks() {
        return this.entityData.get(LEAP_TICKS);
    }

    private void setLeapTicks(int ticks) {
        this.entityData.set(LEAP_TICKS, ticks);
    }

    private void setIsLeaping(boolean leaping) {
        this.entityData.set(IS_LEAPING, leaping);
    }

    public int getLeapCooldown() {
        return this.entityData.get(LEAP_COOLDOWN);
    }

    public void setLeapCooldown(int cooldown) {
        this.entityData.set(LEAP_COOLDOWN, cooldown);
    }

    public float getLeapProgress() {
        // Example: with 6 ticks left, the result is 1 - 6/20 = 0.7. It is 0 when the spider is not
        // leaping.
        return isLeaping() ? 1.0f - (getLeapTicks() / (float)LEAP_DURATION) : 0.0f;
    }

    private void updateMovementAnimation() {
        // Alternate between the two walk animations while moving
        double horizontalSpeed = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeed > 0.0001) {
            // A 40-tick cycle: tickCount 45 gives 5, so WALK; tickCount 65 gives 25, so WALK2. A
            // stationary spider always uses WALK.
            if (this.tickCount % 40 < 20) {
                setAnimationState(SpiderAnimationState.WALK);
            } else {
                setAnimationState(SpiderAnimationState.WALK2);
            }
        } else {
            setAnimationState(SpiderAnimationState.WALK);
        }
    }

    public SpiderAnimationState getCurrentAnimationState() {
        return SpiderAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(SpiderAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isPlayingAnimation(SpiderAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        // Example: a lifetime of 600 at tickCount 450 saves 150, so after reload the spider is
        // removed at 150. If the lifetime has already passed, 1 is saved so the spider is removed
        // soon after loading, and 0 keeps its meaning of no limit.
        super.addAdditionalSaveData(compound);
        compound.putInt("LeapTicks", getLeapTicks());
        compound.putInt("LeapCooldown", getLeapCooldown());
        // MAX_LIFE is saved as the ticks left, since tickCount starts again at zero on load.
        compound.putInt("MaxLife", getMaxLife() == 0 ? 0 : Math.max(1, getMaxLife() - this.tickCount));
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setLeapTicks(compound.getInt("LeapTicks"));
        setLeapCooldown(compound.getInt("LeapCooldown"));
        setMaxLife(compound.getInt("MaxLife"));
        setAnimationState(SpiderAnimationState.fromId(compound.getInt("AnimationState")));
        // IS_LEAPING is not saved; it is rebuilt from the leap ticks so a spider saved mid-leap
        // resumes the leap.
        setIsLeaping(getLeapTicks() > 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // With zero transition ticks, the clip switches immediately whenever predicate changes its
        // choice.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        // isLeaping is checked first, so the leap clip plays for the whole countdown whatever
        // ANIMATION_STATE holds. Any other case, including LEAP with the flag clear, ends on walk.
        if (isLeaping()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("leap", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        // Alternate walk animation
        if (getCurrentAnimationState() == SpiderAnimationState.WALK2) {
            animationState.getController().setAnimation(RawAnimation.begin().then("walk2", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        // Default walk animation
        animationState.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    public String getCurrentAnimation() {
        // Uses the same clip names as predicate but reads only ANIMATION_STATE, not IS_LEAPING.
        return switch (getCurrentAnimationState()) {
            case LEAP -> "leap";
            case WALK2 -> "walk2";
            default -> "walk";
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        // The offspring is a new spider of the registered FLESH_SPIDER type, created in the given
        // level.
        return EntityInit.FLESH_SPIDER.get().create(serverLevel);
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 160)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.ATTACK_SPEED, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.3f)
                .build();
    }

    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> pAnimal, LevelAccessor pLevel, MobSpawnType pSpawnType, BlockPos pPos, RandomSource pRandom) {
            // A spawn is allowed only when the block below the spawn position is not air.
            return !pLevel.getBlockState(pPos.below()).isAir();
    }
}
