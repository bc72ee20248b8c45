/*
 * Defines a flying fire spirit that burns, shoots and heals itself on the server, and drives its
 * client animation through synced entity data. Each server tick handles water and rain damage,
 * healing from nearby fire, a close-range burn, the attack cooldown and the shoot trigger, then
 * spawns a fireball partway through the shoot animation. After that it advances the animation tick
 * and falls back to idle. The client-side GeckoLib controller reads only the synced current
 * animation to pick what to show, and the animation state and cooldown are also written to and
 * read from the save tag.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.FireEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;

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

public class FlameSpirit extends LOTMSpirit implements GeoEntity {


    /**
     * Single GeckoLib instance cache for this entity, returned by getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    // Animation data synced to client
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION =
            SynchedEntityData.defineId(FlameSpirit.class, EntityDataSerializers.INT);

    /**
     * Ticks elapsed in the current animation, advanced once per server tick in tick().
     */
    private static final EntityDataAccessor<Integer> ANIMATION_TICK =
            SynchedEntityData.defineId(FlameSpirit.class, EntityDataSerializers.INT);

    /**
     * True only while a non-looping animation (SHOOT) runs; the looping IDLE always sets it false,
     * so it doubles as the "busy, don't interrupt" flag.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION =
            SynchedEntityData.defineId(FlameSpirit.class, EntityDataSerializers.BOOLEAN);

    /**
     * Ticks left before another shot may start; 0 means ready.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.defineId(FlameSpirit.class, EntityDataSerializers.INT);


    // Durations are given in seconds and stored in ticks
    public enum FireAnimation {
        IDLE("animation.flame_ghost.idle", 2.0f, true),
        SHOOT("animation.flame_ghost.shoot", 2.0f, false);

        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        /**
         * Seconds are converted at 20 ticks per second and truncated, so both 2.0-second
         * animations last 40 ticks.
         */
        FireAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            this.durationTicks = (int)(durationSeconds * 20.0f);
            this.isLooping = isLooping;
        }

        public String getAnimationName() {
            return animationName;
        }

        public int getDurationTicks() {
            return durationTicks;
        }

        public boolean isLooping() {
            return isLooping;
        }

        /**
         * Any out-of-range ordinal, such as a bad value read from a save, maps to IDLE instead of
         * throwing.
         */
        public static FireAnimation fromId(int id) {
            FireAnimation[] animations = values();
            if (id >= 0 && id < animations.length) {
                return animations[id];
            }
            return IDLE;
        }
    }

    @Override
    public Item getSpiritSummoningItem() {
        return Items.BLAZE_ROD;
    }
    @Override
    public int getSpiritSummoningAmount() {
        return 12;
    }

    @Override
    public float getFlySpeed() {
        return 0.075f;
    }
    public FlameSpirit(EntityType<? extends LOTMob> entityType, Level level) {
        super(entityType, level, SpiritDefinitionInit.FLAME_SPIRIT);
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
        return 0.4f;
    }

    @Override
    public int getSpiritMinHeight() {
        // The lowest hover height follows the ground surface under the spirit's current X/Z, so it
        // is recomputed on every call as the spirit moves.
        return (int) BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
    }
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURRENT_ANIMATION, FireAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
        builder.define(ATTACK_COOLDOWN, 0);
    }
    /**
     * Restarts only when nothing non-looping is playing or a different animation is requested, so
     * calling it again with the running SHOOT does not rewind it.
     */
    public void playAnimation(FireAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Unlike playAnimation, this always rewinds to tick 0, even if the same animation is already
     * running.
     */
    public void forcePlayAnimation(FireAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }
    /**
     * Starts the animation only when no non-looping animation is in progress.
     */
    public void triggerAnimation(FireAnimation animation) {
        if (!isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }
    public FireAnimation getCurrentAnimation() {
        return FireAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));
    }
    public int getAnimationTick() {
        return this.entityData.get(ANIMATION_TICK);
    }
    public boolean isPlayingAnimation() {
        return this.entityData.get(IS_PLAYING_ANIMATION);
    }
    public boolean isPlayingAnimation(FireAnimation animation) {
        return getCurrentAnimation() == animation && isPlayingAnimation();
    }
    /**
     * Fraction of the animation done, capped at 1; for example tick 10 of SHOOT's 40 gives 0.25.
     * The zero-duration guard avoids dividing by zero.
     */
    public float getAnimationProgress() {
        FireAnimation current = getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) getAnimationTick() / current.getDurationTicks());
    }
    /**
     * Looping animations never count as finished.
     */
    public boolean isAnimationFinished() {
        FireAnimation current = getCurrentAnimation();
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }
    public int getAnimationTicksRemaining() {
        FireAnimation current = getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }
    /**
     * Returns to IDLE with the busy flag cleared, which lets updateMovementAnimation and new shots
     * take over.
     */
    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, FireAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {

            // Applied on every server tick while wet, so it deals 2 damage per tick.
            if (this.isInWaterOrRain()) {
                hurt(damageSources().drown(), 2f);
            }

            // Once a second, heal one point per fire block inside a radius-10 sphere, capped at
            // the missing health. For example, 5 fires at 88/90 health heals 2. On these ticks a
            // full-health spirit returns early, so the rest of tick() is skipped for that tick.
            if (this.tickCount % 20 == 0) {
                if (this.getHealth() >= this.getMaxHealth()) {
                    return;
                }
                int radius = 10;
                int fireCount = 0;
                BlockPos center = this.blockPosition();
                for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -radius, -radius), center.offset(radius, radius, radius))) {
                    // The cube loop is narrowed to a sphere by comparing squared distance with
                    // 100.
                    if (center.distSqr(pos) <= radius * radius) {
                        if (this.level().getBlockState(pos).is(Blocks.FIRE)) {
                            fireCount++;
                        }
                    }
                }
                if (fireCount > 0) {
                    float healAmount = Math.min(fireCount, this.getMaxHealth() - this.getHealth());
                    this.heal(healAmount);
                }
            }

            // These are captured before the shoot trigger below, so the timing step at the end
            // works on the animation as it stood at the start of this tick.
            FireAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();

            // Burn nearby non-allies that the spirit is looking at
            if (getTarget() != null && this.tickCount % 50 == 0 && !isPlayingAnimation(FireAnimation.SHOOT)) {
                // Every 50 ticks, non-allies within range 3 that the spirit faces are set alight
                // for 2 seconds and take 8 damage. This pulse is skipped while a shot is in
                // progress.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 3)) {
                    if (BeyonderUtil.isLookingAt(this, living, 70)) {
                        living.igniteForSeconds(2);
                        living.hurt(BeyonderUtil.genericSource(this, living), 8);
                    }
                }
            }

            // The cooldown counts down before the trigger check, so after being set to 140 it
            // reaches 0, and can fire again, 140 ticks later.
            if (getAttackCooldown() >= 1) {
                setAttackCooldown(getAttackCooldown() - 1);
            }

            // Check for attack trigger
            if (getTarget() != null && this.distanceTo(getTarget()) <= 7f && getAttackCooldown() == 0) {
                // The cooldown is set together with the animation, so the next shot cannot start
                // until 140 ticks later even if the target stays within 7 blocks.
                setAttackCooldown(140);
                playAnimation(FireAnimation.SHOOT);
            }

            // Spawn fireball at halfway point of animation
            if (getCurrentAnimation() == FireAnimation.SHOOT) {
                // With SHOOT lasting 40 ticks, 20 remaining means ANIMATION_TICK is 20, the
                // midpoint, so exactly one fireball is spawned per shot. If the target is gone,
                // the early return also skips the timing step for this tick.
                if (getAnimationTicksRemaining() == 20) {
                    LivingEntity target = getTarget();
                    if (target == null) return;

                    FireEntity fireEntity = new FireEntity(EntityInit.FIRE_ENTITY.get(), level());
                    double dx = target.getX() - this.getX();
                    double dy = (target.getY() + target.getBbHeight() * 0.5) - (this.getY() + this.getBbHeight() * 0.5);
                    double dz = target.getZ() - this.getZ();
                    // The offset runs from the spirit's mid-height to the target's mid-height.
                    // Dividing by its length gives a unit direction, which is then scaled to a
                    // speed of 2.5 blocks per tick.
                    double length = Math.sqrt(dx * dx + dy * dy + dz * dz);

                    fireEntity.setDeltaMovement((dx / length) * 2.5, (dy / length) * 2.5, (dz / length) * 2.5);
                    // Marks the velocity as changed so the new motion is sent to clients.
                    fireEntity.hurtMarked = true;
                    BeyonderUtil.setScale(fireEntity, 3f);
                    fireEntity.setOwner(this);
                    fireEntity.teleportTo(this.getX(), this.getY() + this.getBbHeight() * 0.5, this.getZ());
                    level().addFreshEntity(fireEntity);
                }
            }

            // Handle animation timing
            if (currentAnimation.isLooping()) {
                // Looping animations wrap around, so IDLE cycles 0 to 39.
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                // Non-looping animations count up to their duration. On the tick after reaching
                // it, stopAnimation drops back to IDLE and clears the busy flag.
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (isPlayingAnimation()) {
                    stopAnimation();
                }
            }

            updateMovementAnimation();
        }
    }

    /**
     * Runs last in the server tick, after any shot has been started, so a SHOOT begun this tick is
     * not overwritten by IDLE.
     */
    private void updateMovementAnimation() {
        // Don't interrupt attack animation
        if (isPlayingAnimation()) return;

        // Always play idle when not doing other things
        playAnimation(FireAnimation.IDLE);
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 20;
    }

    /**
     * The target's width is truncated to an int, so most mobs add 0. When bound (bind time of at
     * least 1) the spirit closes to 2 plus width, otherwise it holds 8 plus width.
     */
    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = getTarget();
        int width = target == null ? 0 : (int) target.getBbWidth();
        if (this.getBindTime() >= 1) {
            return 2 + width;
        }
        return 8 + width;
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob otherParent) {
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
        // The animation is stored by ordinal, so reordering FireAnimation changes what older saves
        // load as.
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // The raw ordinal is stored unchecked; getCurrentAnimation passes it through fromId, so
        // invalid values read back as IDLE.
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
    }

    @SuppressWarnings("unchecked")
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        FireAnimation currentAnim = getCurrentAnimation();

        switch(currentAnim) {
            case SHOOT:
                // Shooting
                animationState.getController().setAnimationSpeed(1.0D);
                // PLAY_ONCE matches SHOOT being non-looping on the server side.
                animationState.getController().setAnimation(RawAnimation.begin()
                        .then("animation.flame_ghost.shoot", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;

            default:
                // Otherwise, we are idle
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin()
                        .then("animation.flame_ghost.idle", Animation.LoopType.LOOP));

                return PlayState.CONTINUE;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A transition length of 0 ticks switches between idle and shoot with no blending.
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }
    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Instead of catching fire, the tick count becomes whole seconds and is passed to scorchEyes;
     * for example 50 ticks gives 2.5, truncated to 2.
     */
    @Override
    public void igniteForTicks(int fireTicks) {
        float seconds = fireTicks / 20f;
        ProfaneSentence.scorchEyes(this, (int)seconds);
    }

    /**
     * Starts from the standard mob attribute set and overrides health, damage, follow range,
     * armour, attack speed and movement speed; this must be registered for the entity type before
     * the entity spawns.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.FOLLOW_RANGE, 76)
                .add(Attributes.ARMOR, 4)
                .add(Attributes.ARMOR_TOUGHNESS, 2)
                .add(Attributes.ATTACK_SPEED, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .build();
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
