/*
 * Defines a flesh centaur whose server tick runs a timed melee attack and picks an animation
 * state; both are kept in synced entity data that the GeckoLib predicate reads. When a target
 * comes within 9 blocks, triggerAttack starts a 40-tick countdown. Each tick of the countdown
 * slows the centaur, the hit lands when 5 ticks remain, and reaching 0 returns it to idle. Outside
 * an attack, the centaur periodically gains speed while it has a target and switches between
 * running and two alternating idle states. Save and load keep the countdown, lifetime and
 * animation state, and rebuild the attacking flag from the countdown.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffects;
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

public class FleshCentaurMob extends LOTMob implements GeoEntity {
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Ticks left in the current attack; it counts down from ATTACK_DURATION, and only a positive
     * value means an attack is running.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(FleshCentaurMob.class, EntityDataSerializers.INT);
    /**
     * Synced so the predicate can choose the attack clip; it is set in triggerAttack and cleared
     * when the countdown hits 0.
     */
    private static final EntityDataAccessor<Boolean> IS_ATTACKING = SynchedEntityData.defineId(FleshCentaurMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds a CentaurAnimationState id as an int, read back through fromId.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(FleshCentaurMob.class, EntityDataSerializers.INT);
    /**
     * Lifetime limit in ticks, measured against tickCount; 0 means no limit.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(FleshCentaurMob.class, EntityDataSerializers.INT);

    /**
     * Ticks from trigger to the end of one attack; with the hit at 5 remaining, damage lands 35
     * ticks after the trigger.
     */
    private static final int ATTACK_DURATION = 40;

    public enum CentaurAnimationState {
        IDLE(0),     // Default animation when stationary
        IDLE2(1),
        RUN(2),   // Movement animation
        ATTACK(3);   // Attack animation

        private final int id;

        CentaurAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan of the four states; any id outside 0 to 3 maps to IDLE.
         */
        public static CentaurAnimationState fromId(int id) {
            for (CentaurAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE; // Default fallback
        }
    }

    public FleshCentaurMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(MAX_LIFE, 0);
        builder.define(ATTACK_TICKS, 0);
        builder.define(IS_ATTACKING, false);
        // Starts as IDLE, id 0.
        builder.define(ANIMATION_STATE, CentaurAnimationState.IDLE.getId());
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
        // Floating has top priority; strolling (5) and looking around (6) yield to it.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Hunts any visible LivingEntity, not only players; retaliation against an attacker ranks
        // first.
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
        // The inherited tick runs before the server logic below.
        super.tick();
        if (!level().isClientSide()) {
            if (this.entityData.get(MAX_LIFE) != 0) {
                if (this.tickCount >= this.entityData.get(MAX_LIFE)) {
                    this.discard();
                }
            }

            // The attack triggers at 9 blocks, twice the 4.5-block hit reach, so a target that
            // stays beyond 4.5 blocks or fails the view check takes no damage from it.
            if (!isAttacking() && this.getTarget() != null && this.getTarget().distanceTo(this) <= 9) {
                triggerAttack();
            }

            // triggerAttack sets 40, and this same tick lowers it to 39, so the count reaches 5 on
            // the 35th tick and 0 on the 40th.
            int attackTicks = getAttackTicks();
            if (attackTicks > 0) {
                // On every attacking tick, any speed effect is removed and slowness is requested,
                // so the boost applied below cannot carry into the swing.
                if (this.hasEffect(MobEffects.MOVEMENT_SPEED)) {
                    this.removeEffect(MobEffects.MOVEMENT_SPEED);
                }
                BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SLOWDOWN, 40, 2, false, false);
                attackTicks--;
                setAttackTicks(attackTicks);
                // Compares the value just stored, so this fires once, on the tick the count falls
                // to 5. The target must pass isLookingAt with 45 and be within 4.5 blocks, and it
                // takes 22 × scaleSize damage: 22 at scale 1, or 33 at 1.5.
                if (getAttackTicks() == 5) {
                    if (getTarget() != null && BeyonderUtil.isLookingAt(this, getTarget(), 45)) {
                        if (this.distanceTo(getTarget()) <= 4.5) {
                            getTarget().hurt(BeyonderUtil.genericSource(this, getTarget()), 22 * (float) this.scaleSize());
                        }
                    }
                }
                // Ending the attack here lets the block below refresh the movement animation on
                // the same tick, and lets the next tick trigger again if the target is still
                // within 9 blocks.
                if (attackTicks == 0) {
                    setIsAttacking(false);
                    setAnimationState(CentaurAnimationState.IDLE);
                }
            }

            if (!isAttacking()) {
                if (this.getTarget() != null) {
                    // With a target and no attack running, speed is requested on each tick count
                    // divisible by 100.
                    if (this.tickCount % 100 == 0) {
                        BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SPEED, 40, 2, false, false);
                    }
                }
                // Skipped during an attack so that RUN or IDLE does not overwrite the ATTACK
                // state.
                updateMovementAnimation();
            }
        }
    }

    /**
     * Restarts the countdown at 40 even if an attack is already running.
     */
    public void triggerAttack() {
        setAttackTicks(ATTACK_DURATION);
        setIsAttacking(true);
        setAnimationState(CentaurAnimationState.ATTACK);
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

    private void updateMovementAnimation() {
        // A squared horizontal speed above 0.0001 means more than 0.01 blocks per tick.
        double horizontalSpeed = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeed > 0.0001) {
            setAnimationState(CentaurAnimationState.RUN);
        } else {
            // Standing still alternates every 100 ticks: tickCount 250 gives 50 and IDLE, while
            // 350 gives 150 and IDLE2.
            if (this.tickCount % 200 < 100) {
                setAnimationState(CentaurAnimationState.IDLE);
            } else {
                setAnimationState(CentaurAnimationState.IDLE2);
            }
        }
    }

    public CentaurAnimationState getCurrentAnimationState() {
        return CentaurAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(CentaurAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    // Check if playing specific animation
    public boolean isPlayingAnimation(CentaurAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // IS_ATTACKING is not saved. It is rebuilt from AttackTicks on load.
        compound.putInt("AttackTicks", getAttackTicks());
        compound.putInt("MaxLife", getMaxLife());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // AttackTicks must be restored before the attacking flag is derived from it below.
        setAttackTicks(compound.getInt("AttackTicks"));
        setMaxLife(compound.getInt("MaxLife"));
        // A missing key reads as 0, which is IDLE's id.
        setAnimationState(CentaurAnimationState.fromId(compound.getInt("AnimationState")));
        setIsAttacking(getAttackTicks() > 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        // Checks the synced flag rather than ANIMATION_STATE; the attack clip plays once per
        // attack while the flag stays true.
        if (this.isAttacking()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (this.getCurrentAnimationState() == CentaurAnimationState.RUN) {
            animationState.getController().setAnimation(RawAnimation.begin().then("run", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        if (this.getCurrentAnimationState() == CentaurAnimationState.IDLE2) {
            animationState.getController().setAnimation(RawAnimation.begin().then("idle2", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        // IDLE, and ATTACK once the flag is false, fall through to the looping idle clip.
        animationState.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    /**
     * Returns the same clip names the predicate uses, one per state.
     */
    public String getCurrentAnimation() {
        return switch(getCurrentAnimationState()) {
            case IDLE2 -> "idle2";
            case RUN -> "run";
            case ATTACK -> "attack";
            default -> "idle";
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        // Breeding yields a new centaur from the registered type; EntityType.create may return
        // null, which the nullable return allows.
        return EntityInit.FLESH_CENTAUR.get().create(serverLevel);
    }

    public static AttributeSupplier setAttributes() {

        // Base stats: 200 health, 15 attack damage, attack speed 2.5, movement speed 0.33, 8 armor
        // and 0.3 knockback resistance.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 15.0)
                .add(Attributes.ATTACK_SPEED, 2.5)
                .add(Attributes.MOVEMENT_SPEED, 0.33F)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3F).build();
    }

    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> pAnimal, LevelAccessor pLevel, MobSpawnType pSpawnType, BlockPos pPos, RandomSource pRandom) {
        // Allows a spawn only where the block under the position is not air.
        return !pLevel.getBlockState(pPos.below()).isAir();
    }
}
