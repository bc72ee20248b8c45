/*
 * A melee frost spirit whose attack timing comes from a small animation state machine run on the
 * server. That state sits in synced entity data, so clients render the same clip. Each server
 * tick, it makes a contact hit every 50 ticks, counts down the attack cooldown and starts a SWING
 * when a target is within 7 blocks. The swing lands 20 ticks before the clip ends, then the tick
 * advances and the spirit falls back to IDLE. The Geckolib predicate only maps the synced enum to
 * a clip name. Animation state and cooldown are written to and read from the entity's save data.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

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
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;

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

public class FrostSpirit extends LOTMSpirit implements GeoEntity {

    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Holds an enum ordinal, so reordering FrostAnimation constants changes what synced and saved
     * values mean.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.defineId(FrostSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.defineId(FrostSpirit.class, EntityDataSerializers.INT);
    /**
     * True only while a non-looping clip is in progress. It blocks triggerAnimation and the idle
     * refresh in tick.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.defineId(FrostSpirit.class, EntityDataSerializers.BOOLEAN);
    /**
     * Server-side ticks left before another swing may start.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(FrostSpirit.class, EntityDataSerializers.INT);

    public enum FrostAnimation {
        IDLE("animation.frost_ghost.idle", 2f, true),
        SWING("animation.frost_ghost.swing", 1.75f, false);
        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        FrostAnimation(String animationName, float durationSeconds, boolean isLooping) {this.animationName = animationName;
            // Converts seconds to ticks with truncation: IDLE 2 s gives 40 ticks, and SWING 1.75 s
            // gives 35.
            this.durationTicks = (int)(durationSeconds * 20f);
            this.isLooping = isLooping;}

        public String getAnimationName() {return animationName;}

        public int getDurationTicks() {return durationTicks;}

        public boolean isLooping() {return isLooping;}

        /**
         * Any id out of range, such as a bad saved value, falls back to IDLE.
         */
        public static FrostAnimation fromId(int id) {
            FrostAnimation[] animations = values();
            if (id >= 0 && id < animations.length) {return animations[id];}
            return IDLE;
        }
    }

    public FrostSpirit(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.FROST_SPIRIT);
    }

    public Item getSpiritSummoningItem() {
        return Items.SNOWBALL;
    }

    public int getSpiritSummoningAmount() {
        return 256;
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts idle at tick 0, with nothing playing and no cooldown.
        builder.define(CURRENT_ANIMATION, FrostAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
        builder.define(ATTACK_COOLDOWN, 0);
    }

    public float getFlySpeed() {return 0.05f;}

    /**
     * Restarts unless the same non-looping clip is already playing. A looping request always
     * passes, because looping clips leave the playing flag false and so reset the tick to 0.
     */
    public void playAnimation(FrostAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Restarts even if the same clip is mid-play.
     */
    public void forcePlayAnimation(FrostAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Starts only when no non-looping clip is in progress, so it cannot cut a swing short.
     */
    public void triggerAnimation(FrostAnimation animation) {if (!isPlayingAnimation()) {forcePlayAnimation(animation);}}

    public FrostAnimation getCurrentAnimation() {return FrostAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));}

    public int getAnimationTick() {return this.entityData.get(ANIMATION_TICK);}

    public boolean isPlayingAnimation() {return this.entityData.get(IS_PLAYING_ANIMATION);}

    public boolean isPlayingAnimation(FrostAnimation animation) {
        return getCurrentAnimation() == animation && isPlayingAnimation();
    }

    /**
     * For example, a swing at tick 14 of 35 gives 0.4. The zero-duration guard avoids a division
     * by zero.
     */
    public float getAnimationProgress() {
        FrostAnimation current = getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) getAnimationTick() / current.getDurationTicks());
    }

    /**
     * A looping clip never counts as finished.
     */
    public boolean isAnimationFinished() {
        FrostAnimation current = getCurrentAnimation();
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }

    /**
     * For example, a swing read at tick 15 of 35 gives 20, the moment the swing's payload lands in
     * tick.
     */
    public int getAnimationTicksRemaining() {
        FrostAnimation current = getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }

    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, FrostAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }

    public int getSpiritHorizontalRange() {return 50;}
    public int getSpiritMaxHeight() {
        return 120;
    }
    public float getSpiritFloatSpeed() {return 0.2f;}
    public int getSpiritMinHeight() {
        return (int) net.prinovan.lotm.util.BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
    }

    /**
     * The order matters: periodic hit, cooldown, swing start, swing payload, tick advance, then
     * idle refresh.
     */
    public void tick() {
        super.tick();

        if (!this.level().isClientSide) {
            FrostAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();
            // Every 50th tick, while there is a target and no swing is in progress, deals 10
            // damage to every non-ally within 3 blocks that isLookingAt accepts with 70. This hits
            // more than the target alone.
            if (this.getTarget() != null && this.tickCount % 50 == 0 && !isPlayingAnimation(FrostAnimation.SWING)) {
                for (LivingEntity livingEntity : net.prinovan.lotm.util.BeyonderUtil.getNonAlliesNearby(this, 3.0f)) {
                    if (net.prinovan.lotm.util.BeyonderUtil.isLookingAt(this, livingEntity,70)) {
                        livingEntity.hurt(net.prinovan.lotm.util.BeyonderUtil.genericSource(this, livingEntity), 10);
                    }
                }
            }
            // Decrementing before the start check gives exactly 140 ticks (7 s) between swing
            // starts: the count is set to 140 and reaches 0 on the 140th tick after.
            if (getAttackCooldown() >= 1) {
                this.setAttackCooldown(this.getAttackCooldown() - 1);
            }
            if (this.getTarget() != null && this.distanceTo(this.getTarget()) <= 7.0F && getAttackCooldown() == 0) {
                this.setAttackCooldown(140);
                playAnimation(FrostAnimation.SWING);
            }

            // A swing starts at tick 0 and is advanced to 1 in the same tick, and each later tick
            // checks before advancing. So remaining is 20 when tick 15 is read, about 0.75 s into
            // the 35-tick swing.
            if (this.getCurrentAnimation() == FrostAnimation.SWING) {
                if (this.getAnimationTicksRemaining() == 20) {
                    for (LivingEntity livingEntity : net.prinovan.lotm.util.BeyonderUtil.getNonAlliesNearby(this, 5.0f)) {
                        if (net.prinovan.lotm.util.BeyonderUtil.isLookingAt(this, livingEntity,90)) {
                            // Each non-ally within 5 blocks that isLookingAt accepts with 90 gets
                            // 60 ticks of paralysis and freezing plus 28 damage.
                            net.prinovan.lotm.util.BeyonderUtil.applyParalysis(livingEntity, 60);
                            livingEntity.setTicksFrozen(60);
                            livingEntity.hurt(net.prinovan.lotm.util.BeyonderUtil.genericSource(this, livingEntity), 28);
                        }
                    }
                }
            }
            // Looping clips wrap, so IDLE goes from 39 back to 0. A non-looping clip counts up to
            // its duration, then stops on the following tick, which resets it to IDLE.
            if (currentAnimation.isLooping()) {
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else {
                    if (isPlayingAnimation()) {stopAnimation();}
                }
            }
            // With no non-looping clip in progress, asks for IDLE.
            if (!isPlayingAnimation()) {updateMovementAnimation();}
        }
    }

    private void updateMovementAnimation() {
        this.playAnimation(FrostAnimation.IDLE);
    }

    public int getCurrentSequence() {return 7;}

    public int getMentalStrength() {return 20;}

    /**
     * Target width is truncated to an int, so a 0.6-wide player adds 0. With a bind time of at
     * least 1 this gives 2, otherwise 5.
     */
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        int width = target == null ? 0 : (int) target.getBbWidth();
        if (getBindTime() >= 1) {
            return 2 + width;
        } else {
            return 5 + width;
        }
    }

    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {return null;}

    public int getAttackCooldown() {return this.entityData.get(ATTACK_COOLDOWN);}

    public void setAttackCooldown(int attackCooldown) {this.entityData.set(ATTACK_COOLDOWN, attackCooldown);}

    /**
     * Saves the synced animation fields and cooldown so a reloaded spirit resumes mid-swing or
     * still cooling down.
     */
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
    }

    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Stores the raw id, and getCurrentAnimation maps unknown ids to IDLE. Missing keys read
        // as 0 or false, which is the idle default with no cooldown.
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
    }

    /**
     * Chooses the clip from the synced enum, not from movement. SWING plays once, and anything
     * else loops idle. The clip names match the enum's animation names.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        FrostAnimation current = this.getCurrentAnimation();
        return switch (current) {
            case SWING  -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.frost_ghost.swing", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            default     -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.frost_ghost.idle", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
        };
    }

    /**
     * A zero-tick transition makes a swing start at once instead of blending in.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));}

    public AnimatableInstanceCache getAnimatableInstanceCache() {return this.cache;}

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 70)
                .add(Attributes.ATTACK_DAMAGE, 12)
                .add(Attributes.FOLLOW_RANGE, 60)
                .add(Attributes.ARMOR, 4)
                .add(Attributes.ARMOR_TOUGHNESS, 2)
                .add(Attributes.ATTACK_SPEED, 7)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .build();
    }
}
