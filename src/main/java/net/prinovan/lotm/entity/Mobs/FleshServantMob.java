/*
 * Defines a melee creature whose attack is a fixed 40-tick countdown kept in synced entity data,
 * so the client-side GeckoLib predicate can pick attack, walk or idle clips from the same values
 * the server writes. On each server tick, tick() first removes the mob once its optional lifetime
 * has run out. It then advances any running attack, which deals damage once partway through, and
 * starts a new attack when a target is within 7 blocks. When no attack is running, horizontal
 * motion chooses between the walk and idle states. The countdown, lifetime and animation state are
 * written to the saved tag and read back from it.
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
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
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

public class FleshServantMob extends LOTMob implements GeoEntity {

    /**
     * Returned to GeckoLib through getAnimatableInstanceCache; one instance per entity.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Remaining ticks of the current attack, counting down from ATTACK_DURATION to 0 on the
     * server; it is synced so getAttackProgress gives the same answer on both sides.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS =
            SynchedEntityData.defineId(FleshServantMob.class, EntityDataSerializers.INT);
    /**
     * True from triggerAttack until the countdown reaches 0. It picks the attack clip in
     * predicate, blocks new attacks and stops movement-based animation updates.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING =
            SynchedEntityData.defineId(FleshServantMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds a ServantAnimationState id rather than the enum, because this synced value is an INT.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(FleshServantMob.class, EntityDataSerializers.INT);
    /**
     * Lifetime in ticks, compared against tickCount; 0 means no limit.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE =
            SynchedEntityData.defineId(FleshServantMob.class, EntityDataSerializers.INT);

    /**
     * With 40 ticks, the damage check at 30 remaining falls on the tenth tick after triggerAttack.
     */
    private static final int ATTACK_DURATION = 40;

    /**
     * Servant animation states for syncing between client and server
     */
    public enum ServantAnimationState {
        IDLE(0),
        WALK(1),
        ATTACK(2);

        private final int id;

        ServantAnimationState(int id) {
            this.id = id;
        }

        public int getId() { return id; }

        /**
         * Linear search over the three states. Any id that matches none of them, such as a value
         * from an edited save, falls back to IDLE instead of throwing.
         */
        public static ServantAnimationState fromId(int id) {
            for (ServantAnimationState state : values()) {
                if (state.id == id) return state;
            }
            return IDLE;
        }
    }

    public FleshServantMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICKS, 0);
        builder.define(IS_ATTACKING, false);
        builder.define(ANIMATION_STATE, ServantAnimationState.IDLE.getId());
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
        // Lower numbers take precedence when goals conflict, so floating (1) beats looking around
        // (2), which beats strolling (4). No melee goal is added, so all damage comes from tick.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // The false argument means a target does not need to be in line of sight to be picked.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, false));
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

        // All of the logic runs on the server only; the synced data carries the results to
        // clients.
        if (!this.level().isClientSide()) {
            // For example, a lifetime of 600 removes the mob on the tick when tickCount reaches
            // 600. The default of 0 never removes it.
            if (this.entityData.get(MAX_LIFE) != 0 && this.tickCount >= this.entityData.get(MAX_LIFE)) {
                this.discard();
            }

            int attackTicks = getAttackTicks();
            if (attackTicks > 0) {
                attackTicks--;
                setAttackTicks(attackTicks);

                // Damage is dealt only on this one tick, and only if the target is within 3.5
                // blocks and passes isLookingAt with 45. It is 25 times scaleSize(), independent
                // of the ATTACK_DAMAGE attribute.
                if (attackTicks == 30 && this.getTarget() != null) {
                    if (this.distanceTo(this.getTarget()) <= 3.5f) {
                        if(BeyonderUtil.isLookingAt(this, this.getTarget(), 45)) {
                            this.getTarget().hurt(BeyonderUtil.genericSource(this, this.getTarget()), 25f * this.scaleSize());
                        }
                    }
                }

                // Both flags are cleared here so that the isAttacking() checks further down see
                // the attack as over on this same tick.
                if (attackTicks == 0) {
                    setIsAttacking(false);
                    setAnimationState(ServantAnimationState.IDLE);
                }
            }

            if(this.getTarget() != null) {
                // An attack starts at up to 7 blocks but only hits within 3.5 blocks on the hit
                // tick. A swing started from farther away lands only if the distance closes by
                // then.
                if (!isAttacking() && this.distanceTo(this.getTarget()) <= 7.0f) {
                    triggerAttack();
                }
            }

            if (!isAttacking()) {
                updateMovementAnimation();
            }
        }
    }

    /**
     * Calling this during an attack restarts the countdown at 40.
     */
    public void triggerAttack() {
        setAttackTicks(ATTACK_DURATION);
        setIsAttacking(true);
        setAnimationState(ServantAnimationState.ATTACK);
    }

    public boolean isAttacking() {
        return this.entityData.get(IS_ATTACKING);
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    private void setAttackTicks(int ticks) {
        this.entityData.set(ATTACK_TICKS, ticks);
    }

    private void setIsAttacking(boolean attacking) {
        this.entityData.set(IS_ATTACKING, attacking);
    }

    public float getAttackProgress() {
        // Example: with 30 ticks left, the result is 1 - 30/40 = 0.25. It is 0 whenever no attack
        // is running.
        return isAttacking() ? 1.0f - (getAttackTicks() / (float)ATTACK_DURATION) : 0.0f;
    }

    private void updateMovementAnimation() {
        // The threshold applies to the squared horizontal speed, so it means about 0.01 blocks per
        // tick. Slower drift counts as idle.
        if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            setAnimationState(ServantAnimationState.WALK);
        } else {
            setAnimationState(ServantAnimationState.IDLE);
        }
    }

    public ServantAnimationState getCurrentAnimationState() {
        return ServantAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(ServantAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isPlayingAnimation(ServantAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // IS_ATTACKING is not written; readAdditionalSaveData rebuilds it from this countdown.
        compound.putInt("AttackTicks", getAttackTicks());
        compound.putInt("MaxLife", getMaxLife());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setAttackTicks(compound.getInt("AttackTicks"));
        setMaxLife(compound.getInt("MaxLife"));
        setAnimationState(ServantAnimationState.fromId(compound.getInt("AnimationState")));
        // This runs after setAttackTicks, so a mob saved mid-attack resumes in the attacking state
        // and plays the attack clip.
        setIsAttacking(getAttackTicks() > 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // With zero transition ticks, the clip switches immediately whenever predicate changes its
        // choice.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        // isAttacking is checked before the stored state, so the attack clip plays whatever
        // ANIMATION_STATE holds. Any other case, including ATTACK with the flag clear, ends on
        // idle.
        if (isAttacking()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        if (getCurrentAnimationState() == ServantAnimationState.WALK) {
            animationState.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        animationState.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    public String getCurrentAnimation() {
        // Uses the same clip names as predicate but reads only ANIMATION_STATE, not IS_ATTACKING.
        return switch (getCurrentAnimationState()) {
            case ATTACK -> "attack";
            case WALK -> "walk";
            default -> "idle";
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 125.0)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.ATTACK_SPEED, 3.0)
                .add(Attributes.MOVEMENT_SPEED, 0.15f)
                .build();
    }

    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> pAnimal, LevelAccessor pLevel, MobSpawnType pSpawnType, BlockPos pPos, RandomSource pRandom) {
            // A spawn is allowed only when the block below the spawn position is not air; the
            // other parameters do not affect the result.
            return !pLevel.getBlockState(pPos.below()).isAir();
    }
}
