/*
 * Implements an earth spirit whose behaviour is driven by a small animation state machine. The
 * state lives in synced entity data: the current animation ordinal, a tick counter, a "one-shot
 * playing" flag and an attack cooldown. The server-side tick advances that state and applies
 * damage or downward pushes at fixed animation ticks. The client's GeckoLib controller only reads
 * the current animation to choose a clip. While no one-shot is running and a target is within 8
 * blocks, the tick starts either GROUND or ATTACK, and the whole state is written to and read back
 * from NBT.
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.util.BeyonderUtil;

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

public class EarthSpirit extends LOTMSpirit implements GeoEntity {
    /**
     * GeckoLib animation cache for this instance, returned by getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Defaults are set in defineSynchedData. The shown code writes these values during the server
     * tick, through the animation helpers, and when loading NBT; the client's controller reads
     * CURRENT_ANIMATION.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.defineId(EarthSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.defineId(EarthSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.defineId(EarthSpirit.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(EarthSpirit.class, EntityDataSerializers.INT);
    /**
     * Ordinals are what gets synced and saved, so reordering or inserting constants changes what
     * existing saves and synced ids mean.
     */
    public enum EarthAnimation {
        IDLE("animation.earth_ghost.idle", 2.0f, true),
        ATTACK("animation.earth_ghost.attack", 2.0f, false),
        GROUND("animation.earth_ghost.ground", 2.25f, false);

        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        EarthAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            // Seconds are converted at 20 ticks per second, truncated: IDLE 2.0 gives 40, ATTACK
            // 40, GROUND 2.25 gives 45.
            this.durationTicks = (int) (durationSeconds * 20);
            this.isLooping = isLooping;
        }

        public String getAnimationName() { return animationName; }
        public int getDurationTicks() { return durationTicks; }
        public boolean isLooping() { return isLooping; }

        /**
         * Any id outside the constant range falls back to IDLE, so a bad saved value such as 7
         * reads as IDLE instead of throwing.
         */
        public static EarthAnimation fromId(int id) {
            EarthAnimation[] values = values();
            if (id >= 0 && id < values.length) {
                return values[id];
            }
            return IDLE;
        }
    }
    @Override
    public Item getSpiritSummoningItem() {
        return Items.DIRT;
    }

    @Override
    public int getSpiritSummoningAmount() {return 128;
    }

    public EarthSpirit(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.EARTH_SPIRIT);
    }

    @Override
    public int getSpiritHorizontalRange() {return 50;}

    @Override
    public int getSpiritMaxHeight() {return 120;}

    @Override
    public float getSpiritFloatSpeed() {return 0.225f;}


    @Override
    public int getSpiritMinHeight() {
        // The minimum height tracks the surface Y at the current X/Z, truncated to an int, so it
        // changes as the spirit moves.
        return (int) BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
    }

    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        // Truncated target width is added to 2, e.g. a target 0.6 wide gives 2 + 0 = 2 and a width
        // of 1.4 gives 3; with no target it is 2.
        return 2 + (target == null ? 0 : (int) target.getBbWidth());
    }

    @Override
    public float getFlySpeed() {
        return 0.03F;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts idle at tick 0 with no one-shot running.
        builder.define(CURRENT_ANIMATION, EarthAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
        builder.define(ATTACK_COOLDOWN, 0);
    }

    /**
     * Looping animations leave the playing flag false, so calling this with IDLE while IDLE is
     * current still passes the check and resets the tick to 0.
     */
    public void playAnimation(EarthAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            // The flag is true only for non-looping animations, so "playing" means a one-shot is
            // in progress and blocks new attacks in tick.
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Always restarts from tick 0, even if the same one-shot is already running.
     */
    public void forcePlayAnimation(EarthAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Does nothing while a one-shot is in progress.
     */
    public void triggerAnimation(EarthAnimation animation) {
        if (!isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public EarthAnimation getCurrentAnimation() {
        return EarthAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));
    }

    public int getAnimationTick() {
        return this.entityData.get(ANIMATION_TICK);
    }

    public boolean isPlayingAnimation() {
        return this.entityData.get(IS_PLAYING_ANIMATION);
    }

    public boolean isPlayingAnimation(EarthAnimation animation) {
        return getCurrentAnimation() == animation && isPlayingAnimation();
    }

    public float getAnimationProgress() {
        EarthAnimation current = getCurrentAnimation();
        // Guards the division; every current constant has a nonzero duration.
        if (current.getDurationTicks() == 0) return 1.0f;
        // Example: ATTACK at tick 20 of 40 gives 0.5, and values past the end are clamped to 1.
        return Math.min(1.0f, (float) getAnimationTick() / current.getDurationTicks());
    }

    public boolean isAnimationFinished() {
        EarthAnimation current = getCurrentAnimation();
        // Looping animations never count as finished.
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }

    public int getAnimationTicksRemaining() {
        EarthAnimation current = getCurrentAnimation();
        // Example: ATTACK at tick 25 leaves 40 - 25 = 15.
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }

    /**
     * Returns to IDLE and clears the flag, which lets the next tick pick a new attack.
     */
    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, EarthAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }

    @Override
    public void tick() {
        super.tick();

        // Runs on the server only; clients see the results through synced data.
        if (!level().isClientSide()) {
            // Animation and tick are read once here, so if one is forced further down, the advance
            // step still uses these old values. From IDLE at tick 0, a newly forced one-shot
            // therefore starts at tick 1.
            EarthAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();

            // At tick 25 of ATTACK, living entities within 10 blocks that the spirit is looking at
            // take 25 damage, skipping SpiritEater instances.
            if (currentAnimation == EarthAnimation.ATTACK && animTick == 25) {
                if (this.getTarget() != null) {
                    List<LivingEntity> nearby = BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 10);
                    for (LivingEntity entity : nearby) {
                        if (entity instanceof SpiritEater || !BeyonderUtil.isLookingAt(this, entity, 60)) continue;
                        entity.hurt(level().damageSources().mobAttack(this), 25);
                    }
                }

            }

            // Runs on every tick that GROUND is current; the helper decides what happens at each
            // tick.
            if (currentAnimation == EarthAnimation.GROUND) {
                handleGroundAnimation(animTick);
            }

            // Only starts an attack when no one-shot is running, so attacks never interrupt each
            // other.
            if (this.getTarget() != null && this.distanceTo(this.getTarget()) <= 8 && !isPlayingAnimation()) {
                int chanceOfGround = 70;
                // Any remaining cooldown rules out GROUND, so ATTACK is chosen.
                if (this.getAttackCooldown() >= 1) {
                    chanceOfGround = 0;
                }
                // The random roll is compared with 70; below it picks GROUND, otherwise ATTACK.
                if (BeyonderUtil.getPositiveRandomInRange(100) < chanceOfGround) {
                    forcePlayAnimation(EarthAnimation.GROUND);
                } else {
                    forcePlayAnimation(EarthAnimation.ATTACK);
                }
            }

            // ATTACK lasts 40 ticks, so 15 remaining is tick 25, the same tick as the hit above.
            // Non-allies within 3 blocks that it looks at take a further 16.
            if (this.isPlayingAnimation(EarthAnimation.ATTACK) && this.getAnimationTicksRemaining() == 15) {
                List<LivingEntity> nearbyEntities = BeyonderUtil.getNonAlliesNearby(this, 3);
                for (LivingEntity livingEntity : nearbyEntities) {
                    if (BeyonderUtil.isLookingAt(this, livingEntity, 70)) {
                        livingEntity.hurt(BeyonderUtil.genericSource(this, livingEntity), 16);
                    }
                }

            }

            // Counts down one per tick and stops at 0.
            if (this.getAttackCooldown() >= 1) {
                this.setAttackCooldown(this.getAttackCooldown() - 1);
            }


            if (currentAnimation.isLooping()) {
                // Looping animations wrap, e.g. IDLE at tick 39 goes to 0.
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                // One-shots count up to their duration, and on the following tick they are
                // stopped. ATTACK therefore spends ticks up to 40 before returning to IDLE.
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (isPlayingAnimation()) {
                    stopAnimation();
                }
            }

            // With no one-shot running, the state is held at IDLE.
            if (!isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }


    /**
     * Applies the GROUND effect: it pulls the spirit down while airborne, cancels if it still
     * hasn't landed by tick 20, and otherwise pulses on ticks that are multiples of 4 up to 20.
     */
    private void handleGroundAnimation(int animTick) {
        if (animTick < 20 && !this.onGround()) {
            this.setDeltaMovement(this.getDeltaMovement().x, -0.5, this.getDeltaMovement().z);
            // Marks the velocity change so it is sent to clients.
            this.hurtMarked = true;
        }

        if (animTick == 20 && !this.onGround()) {
            // Returning here skips the tick-20 pulse when the spirit is still airborne.
            stopAnimation();
            return;
        }

        if (animTick % 4 == 0 && animTick <= 20) {
            List<LivingEntity> entities = BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 20);
            for (LivingEntity entity : entities) {
                // Other spirits, including this one, are never affected.
                if (entity instanceof LOTMSpirit) continue;

                BlockPos entityPos = entity.blockPosition();
                BlockPos belowPos = entityPos.below();

                // Skips only entities that are both off the ground and have air directly below
                // them.
                if (!entity.onGround() && this.level().getBlockState(belowPos).isAir()) continue;

                double targetY = entity.getY() - 0.5;
                // Players for whom the underworld check fails are moved half a block down in place
                // without damage; every other entity takes 20 damage.
                if (entity instanceof Player && !BeyonderUtil.isNearUnderworld(entity, 600)) {
                    entity.moveTo(entity.getX(), targetY, entity.getZ());
                } else {
                    entity.hurt(BeyonderUtil.genericSource(this, entity), 20);
                }
            }
        }
    }

    private void updateMovementAnimation() {
        playAnimation(EarthAnimation.IDLE);
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 20;
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        // This spirit never produces offspring.
        return null;
    }

    /**
     * Synced so the value survives saving; in the shown code it is only written by the tick
     * countdown and by loading.
     */
    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int attackCooldown) {
        this.entityData.set(ATTACK_COOLDOWN, attackCooldown);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The ordinal is stored raw, so these keys depend on the enum order.
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Missing keys read as 0 and false, which is IDLE at tick 0 with no one-shot running.
        // Out-of-range ordinals become IDLE when read through fromId.
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));

    }

    /**
     * Maps the synced animation to a GeckoLib clip: ATTACK and GROUND play once, anything else
     * loops idle, and every case continues. The clip names are written out literally rather than
     * taken from the enum.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        EarthAnimation current = getCurrentAnimation();

        return switch (current) {
            case ATTACK -> {
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.earth_ghost.attack", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case GROUND -> {
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.earth_ghost.ground", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            default -> {
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.earth_ghost.idle", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
        };
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // One controller with a zero-tick transition, driven by predicate.
        controllers.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    public static AttributeSupplier setAttributes() {
        // Starts from the base mob attributes and overrides the listed values.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90.0D)
                .add(Attributes.ATTACK_DAMAGE, 14.0D)
                .add(Attributes.FOLLOW_RANGE, 50.0D)
                .add(Attributes.ARMOR, 10.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.ATTACK_SPEED, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.20000000298023224D)
                .build();
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
