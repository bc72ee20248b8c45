/*
 * Defines a spirit mob that drains nearby non-allies, bites whatever it faces at close range and
 * grows stronger once badly hurt, with its animation state kept in synced entity data. On the
 * server, tick drives everything: it applies weakness every second, switches ravager form at half
 * health, and deals cone damage near a target. It also advances the animation tick and then picks
 * a sleep, fly or idle clip from target and movement. The animation id, tick and playing flag are
 * shared through synced data, so the client-side GeckoLib predicate reads the same state the
 * server writes. The same five synced values are saved to and restored from NBT.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.effect.ModEffects;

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

public class BlackDreamTapir extends LOTMSpirit implements GeoEntity{
    /**
     * One cache per entity instance, handed to GeckoLib through getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Holds the ordinal of a TapirAnimation; read back through fromId so a bad value falls back to
     * IDLE.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.defineId(BlackDreamTapir.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.defineId(BlackDreamTapir.class, EntityDataSerializers.INT);
    /**
     * True only for a non-looping animation that is still running; while true, tick skips picking
     * a movement animation.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.defineId(BlackDreamTapir.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(BlackDreamTapir.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_RAVAGER_FORM = SynchedEntityData.defineId(BlackDreamTapir.class, EntityDataSerializers.BOOLEAN);

    /**
     * Synced animation ids are the enum ordinals, so reordering these constants changes what saved
     * data and clients decode.
     */
    public enum TapirAnimation {
        IDLE("animation.black_dream_tapir.idle", 2.0f, true),
        FLY("animation.black_dream_tapir.fly", 2.0f, true),
        SLEEP("animation.black_dream_tapir.sleep", 2.0f, true);

        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        TapirAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            // Seconds are converted at 20 ticks per second, so 2.0f gives 40 ticks, truncated
            // toward zero for fractional values.
            this.durationTicks = (int) (durationSeconds * 20);
            this.isLooping = isLooping;
        }

        public String getAnimationName() { return animationName; }
        public int getDurationTicks() { return durationTicks; }
        public boolean isLooping() { return isLooping; }

        /**
         * Any id outside the array, such as a saved 5 or a negative value, maps to IDLE rather
         * than throwing.
         */
        public static TapirAnimation fromId(int id) {
            TapirAnimation[] animations = values();
            if (id >= 0 && id < animations.length) {
                return animations[id];
            }
            return IDLE;
        }
    }

    public BlackDreamTapir(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.BLACK_DREAM_TAPIR);
    }

    @Override
    public Item getSpiritSummoningItem() {
        return Items.PHANTOM_MEMBRANE;
    }

    @Override
    public int getSpiritSummoningAmount() {
        return 5;
    }

    @Override
    public int getSpiritHorizontalRange() {
        return 50;
    }

    @Override
    public int getSpiritMaxHeight() {
        return 120;
    }

    @Override
    public float getSpiritFloatSpeed() {
        return 0.285f;
    }

    @Override
    public int getSpiritMinHeight() {
        // The lowest float height follows the terrain surface at the current X and Z, truncated to
        // a whole block.
        return (int) BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURRENT_ANIMATION, TapirAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(IS_RAVAGER_FORM, false);
    }

    /**
     * Restarts only when nothing non-looping is running or a different animation is requested,
     * resetting the tick to 0. Looping animations set the playing flag to false.
     */
    public void playAnimation(TapirAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Same writes as playAnimation but without the guard, so it interrupts whatever is current.
     */
    public void forcePlayAnimation(TapirAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Starts the animation only if no non-looping animation is in progress; otherwise the request
     * is dropped.
     */
    public void triggerAnimation(TapirAnimation animation) {
        if (!isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public TapirAnimation getCurrentAnimation() {
        return TapirAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));
    }

    public int getAnimationTick() {
        return this.entityData.get(ANIMATION_TICK);
    }

    public boolean isPlayingAnimation() {
        return this.entityData.get(IS_PLAYING_ANIMATION);
    }

    public boolean isPlayingAnimation(TapirAnimation animation) {
        return getCurrentAnimation() == animation && isPlayingAnimation();
    }

    /**
     * Fraction of the current clip elapsed, capped at 1; for example, tick 10 of a 40-tick clip
     * gives 0.25. A zero duration reports 1 to avoid dividing by zero.
     */
    public float getAnimationProgress() {
        TapirAnimation current = getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) getAnimationTick() / current.getDurationTicks());
    }

    /**
     * Looping animations never count as finished, whatever their tick.
     */
    public boolean isAnimationFinished() {
        TapirAnimation current = getCurrentAnimation();
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }

    /**
     * For example, tick 10 of 40 leaves 30; the value is clamped so it never goes negative.
     */
    public int getAnimationTicksRemaining() {
        TapirAnimation current = getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }

    /**
     * Resets to IDLE at tick 0 and clears the playing flag, which lets tick choose a movement
     * animation again.
     */
    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, TapirAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }

    public boolean isRavagerForm() {
        return this.entityData.get(IS_RAVAGER_FORM);
    }

    public void setRavagerForm(boolean ravagerForm) {
        this.entityData.set(IS_RAVAGER_FORM, ravagerForm);
    }

    @Override
    public void tick() {
        super.tick();

        // All state changes run on the server only; clients get the results through the synced
        // entity data.
        if (!this.level().isClientSide()) {
            TapirAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();

            // Runs once every 20 ticks, about once a second.
            if (this.tickCount % 20 == 0) applyWeaknessToNearbyEnemies();
            // With 120 max health, ravager form turns on below 60 and turns off again at exactly
            // 60 or more, so healing reverses it.
            float healthPercent = this.getHealth() / this.getMaxHealth();
            if (healthPercent < 0.5f && !isRavagerForm()) {
                setRavagerForm(true);
            } else if (healthPercent >= 0.5f && isRavagerForm()) {
                setRavagerForm(false);
            }

            // Once a second while it has a target, every non-ally within 4 blocks that passes the
            // isLookingAt check with 70 takes 10 damage, or 30 in ravager form.
            if (this.getTarget() != null && this.tickCount % 20 == 0) {
                List<LivingEntity> livingEntityList = BeyonderUtil.getNonAlliesNearby(this, 4);
                for (LivingEntity living : livingEntityList) {
                    if (BeyonderUtil.isLookingAt(this,living, 70)) {
                        float damage = 10;
                        if (this.isRavagerForm()) {
                            damage = 30;
                        }
                        living.hurt(BeyonderUtil.genericSource(this, living), damage);
                    }
                }
            }


            // Counts down by one per tick and stops at 0.
            if (getAttackCooldown() >= 1) {
                setAttackCooldown(getAttackCooldown() - 1);
            }

            // With a target within 7 blocks and the cooldown at 0, the cooldown restarts at 140
            // ticks, about 7 seconds.
            if (this.getTarget() != null && this.distanceTo(this.getTarget()) <= 7) {
                if (getAttackCooldown() == 0) {
                    setAttackCooldown(140);
                }
            }

            // Looping clips wrap their tick with modulo; with a 40-tick clip, tick 39 becomes 0.
            if (currentAnimation.isLooping()) {
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                // A non-looping clip counts up to its duration, then stopAnimation returns the
                // entity to IDLE on the following tick.
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (isPlayingAnimation()) {
                    stopAnimation();
                }
            }

            if (!isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }

    /**
     * Non-allies within 15 blocks get Weakness at amplifier 1 (level II) for 60 ticks. Because
     * this runs every 20 ticks, the effect stays on while they remain in range.
     */
    private void applyWeaknessToNearbyEnemies() {
        List<LivingEntity> livingEntityList = BeyonderUtil.getNonAlliesNearby(this, 15);
        for (LivingEntity entity : livingEntityList) {
            BeyonderUtil.applyMobEffect(entity, MobEffects.WEAKNESS, 60, 1, false, false);
            // Ability weakness applies only when this mob's mental strength of 120 is at least the
            // target's.
            if (this.getMentalStrength() >= BeyonderUtil.getMentalStrength(entity)) {
                BeyonderUtil.applyMobEffect(entity, ModEffects.ABILITY_WEAKNESS, 60, 0, false, false);
            }
        }
    }

    /**
     * No target gives SLEEP. Horizontal speed squared above 0.0001, meaning more than 0.01 blocks
     * per tick, gives FLY. Anything else gives IDLE.
     */
    private void updateMovementAnimation() {
        if (getTarget() == null) {
            playAnimation(TapirAnimation.SLEEP);
        } else if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            playAnimation(TapirAnimation.FLY);
        } else {
            playAnimation(TapirAnimation.IDLE);
        }
    }


    @Override
    public float getFlySpeed() {
        // Ravager form doubles fly speed from 0.05 to 0.1.
        if (this.isRavagerForm()) {
            return 0.1f;
        }
        return 0.05f;
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 120;
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        return null;
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int attackCooldown) {
        this.entityData.set(ATTACK_COOLDOWN, attackCooldown);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
        compound.putBoolean("IsRavagerForm", isRavagerForm());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // The raw int is written back without a range check; getCurrentAnimation's fromId turns an
        // out-of-range value into IDLE.
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setRavagerForm(compound.getBoolean("IsRavagerForm"));
    }

    /**
     * Runs on the client for the GeckoLib controller, mapping the synced animation to a looping
     * clip at normal speed. It always returns CONTINUE, so the controller never stops.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        TapirAnimation current = getCurrentAnimation();
        PlayState state;

        switch (current) {
            case FLY:
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.black_dream_tapir.fly", Animation.LoopType.LOOP));
                state = PlayState.CONTINUE;
                break;

            case SLEEP:
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.black_dream_tapir.sleep", Animation.LoopType.LOOP));
                state = PlayState.CONTINUE;
                break;

            case IDLE:
            default:
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.black_dream_tapir.idle", Animation.LoopType.LOOP));
                state = PlayState.CONTINUE;
                break;
        }

        return state;
    }

    /**
     * FOLLOW_RANGE works out to 40 × 1.9 = 76 blocks, ATTACK_SPEED to 6 and MOVEMENT_SPEED to
     * 0.25.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 120)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.FOLLOW_RANGE, 40*1.9)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.ARMOR_TOUGHNESS, 1)
                .add(Attributes.ATTACK_SPEED, 3 * 2)
                .add(Attributes.MOVEMENT_SPEED, 1/4f)
                .build();
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A single controller with a 0-tick transition, so clips switch without blending.
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

}
