/*
 * A summonable spirit mob that keeps its animation state and attack cooldown in synced entity
 * data, so the server decides them and clients render them through one GeckoLib controller. Each
 * server tick counts the cooldown down, advances the animation tick, and, while no one-shot
 * animation is flagged, picks alert, float or idle from whether it has a target or is moving
 * sideways. Once a second, while it has a target, it sends columns of crimson spore particles up
 * the corners of its bounding box. The same four synced values are written to NBT on save and read
 * back on load.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.phys.AABB;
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

public class ScoutingSpirit extends LOTMSpirit implements GeoEntity {
    /**
     * Single-entity GeckoLib cache, handed to the library through getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Holds the ordinal of a ScoutingAnimation, so reordering the enum constants changes what
     * saved and synced numbers mean.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION =
            SynchedEntityData.defineId(ScoutingSpirit.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK =
            SynchedEntityData.defineId(ScoutingSpirit.class, EntityDataSerializers.INT);
    /**
     * True only while a non-looping animation runs; with all three constants looping, the play
     * methods here always set it false.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION =
            SynchedEntityData.defineId(ScoutingSpirit.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counted down by one per server tick in tick until it reaches zero.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.defineId(ScoutingSpirit.class, EntityDataSerializers.INT);


    @Override
    public Item getSpiritSummoningItem() {
        return Items.FERMENTED_SPIDER_EYE;
    }

    @Override
    public int getSpiritSummoningAmount() {
        return 10;
    }

    public ScoutingSpirit(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.SCOUTING_SPIRIT);
    }


    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Each accessor has to be defined here before get or set can use it; the defaults are
        // idle, tick 0, not playing and no cooldown.
        builder.define(CURRENT_ANIMATION, ScoutingAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
        builder.define(ATTACK_COOLDOWN, 0);
    }


    /**
     * Durations are given in seconds and stored as ticks at 20 per second, so each 2.0f entry
     * lasts 40 ticks.
     */
    public enum ScoutingAnimation {
        IDLE("animation.scouting_spirit.idle", 2.0f, true),
        ALERT("animation.scouting_spirit.alert", 2.0f, true),
        FLOAT("animation.scouting_spirit.float", 2.0f, true);

        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        ScoutingAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            this.durationTicks = (int)(durationSeconds * 20);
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
         * Out-of-range ids, such as -1 or 7 from a bad save, fall back to IDLE instead of
         * throwing.
         */
        public static ScoutingAnimation fromId(int id) {
            ScoutingAnimation[] animations = ScoutingAnimation.values();
            if (id >= 0 && id < animations.length) {
                return animations[id];
            }
            return IDLE;
        }
    }

    /**
     * Restarts from tick 0 unless the same animation is already flagged as a playing one-shot;
     * while the flag is false the check passes even when the animation is unchanged.
     */
    public void playAnimation(ScoutingAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Restarts unconditionally and flags the animation as playing only if it does not loop.
     */
    public void forcePlayAnimation(ScoutingAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Does nothing while any one-shot is flagged, so a running one-shot is never cut off.
     */
    public void triggerAnimation(ScoutingAnimation animation) {
        if (!isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public ScoutingAnimation getCurrentAnimation() {
        return ScoutingAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));
    }

    public int getAnimationTick() {
        return this.entityData.get(ANIMATION_TICK);
    }

    public boolean isPlayingAnimation() {
        return this.entityData.get(IS_PLAYING_ANIMATION);
    }

    public boolean isPlayingAnimation(ScoutingAnimation animation) {
        return getCurrentAnimation() == animation && isPlayingAnimation();
    }

    /**
     * Ratio of elapsed to total ticks, capped at 1; tick 10 of 40 gives 0.25, and a zero duration
     * returns 1 instead of dividing by zero.
     */
    public float getAnimationProgress() {
        ScoutingAnimation current = getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) getAnimationTick() / current.getDurationTicks());
    }

    /**
     * Looping animations never count as finished.
     */
    public boolean isAnimationFinished() {
        ScoutingAnimation current = getCurrentAnimation();
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }

    /**
     * Clamped at zero, so tick 10 of 40 leaves 30 and an overrun tick leaves 0.
     */
    public int getAnimationTicksRemaining() {
        ScoutingAnimation current = getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }

    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, ScoutingAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }


    @Override public int getSpiritHorizontalRange() {return 50;}
    @Override public int getSpiritMaxHeight() {return 120;}
    @Override public float getSpiritFloatSpeed() {return 0.34f;}
    /**
     * Stays close while bound (bind time of at least 1) and keeps 30 blocks off otherwise, plus
     * the target's width cut to a whole number; a 0.6-wide target adds 0, a 1.4-wide one adds 1,
     * giving 3 or 31.
     */
    @Override public int getIdealDistanceFromTarget() {
        LivingEntity target = getTarget();
        int width = (target == null) ? 0 :  (int) target.getBbWidth();
        if (getBindTime() >= 1) {
            return 2 + width;
        }
        else return 30 + width;
    }
    @Override public float getFlySpeed() {return 0.16f;}
    /**
     * The lowest allowed height is the surface Y under the spirit's current X and Z, truncated to
     * an int.
     */
    @Override public int getSpiritMinHeight() {
        return (int) BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), level().dimension());
    }

    @Override
    public void tick() {
        super.tick();
        // All state changes happen on the server; clients only see the synced values.
        if (!level().isClientSide()) {
            // Runs once every 20 ticks, about once a second.
            if (tickCount % 20 == 0) {
                handleAlertEffects();
            }

            ScoutingAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();

            if (getAttackCooldown() >= 1) {
                setAttackCooldown(getAttackCooldown() - 1);
            }
            if (currentAnimation.isLooping()) {
                // Looping animations wrap, so tick 39 of a 40-tick animation becomes 0; the
                // duration must be nonzero here or the modulo throws.
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                // A one-shot counts up to its duration, and on the next tick it is stopped and
                // returns to idle.
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (isPlayingAnimation()) {
                    stopAnimation();
                }
            }

            // Movement-based choice only runs when no one-shot is flagged, so a one-shot plays
            // through.
            if (!isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }

    private void handleAlertEffects() {
        // Particles are sent from the server so that nearby clients receive them.
        if (level() instanceof ServerLevel serverLevel) {
            LivingEntity target = getTarget();
            if (target == null) return;

            // The only caller runs on multiples of 20, so this check passes on each call.
            if (tickCount % 2 == 0) {
                AABB boundingBox = this.getBoundingBox();
                double minX = boundingBox.minX;
                double maxX = boundingBox.maxX;
                double minZ = boundingBox.minZ;
                double maxZ = boundingBox.maxZ;
                double baseY = this.getY(); // Start from current Y position
                double[][] corners = {
                        {minX, minZ},
                        {maxX, minZ},
                        {minX, maxZ},
                        {maxX, maxZ}
                };
                for (double[] corner : corners) {
                    // Four corners by ten heights gives 40 particles, from the feet up to 9 blocks
                    // above, each with a 0.05 sideways spread.
                    for (int y = 0; y < 10; y++) {
                        double particleY = baseY + y;
                        serverLevel.sendParticles(ParticleTypes.CRIMSON_SPORE, corner[0], particleY, corner[1], 1, 0.05, 0.0, 0.05, 0.0);
                    }
                }
            }
        }
    }

    /**
     * A target takes priority over motion; the squared threshold of 0.0001 equals a sideways speed
     * of 0.01 blocks per tick.
     */
    private void updateMovementAnimation() {
        if (this.getTarget() != null) {
            playAnimation(ScoutingAnimation.ALERT);
        } else if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            playAnimation(ScoutingAnimation.FLOAT);
        } else {
            playAnimation(ScoutingAnimation.IDLE);
        }
    }

    @Override
    public int getCurrentSequence() {
        return 8;
    }

    @Override
    public int getMentalStrength() {
        return 20;
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        // Returning null means no offspring is produced.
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
        // Keys here must match the ones read back in readAdditionalSaveData.
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // The ordinal is restored as stored; getCurrentAnimation maps unknown values to IDLE
        // through fromId.
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        // Goes through the setter, which writes the same synced field as the entityData calls
        // above.
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with zero transition ticks, which asks predicate for the clip on each
        // animation update.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Maps the synced enum to looping clip names that match the names in the enum; IDLE and any
     * other value fall to the idle clip, all at normal speed.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        ScoutingAnimation current = getCurrentAnimation();

        return switch (current) {
            case ALERT -> {
                animationState.getController().setAnimationSpeed(1D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.scouting_spirit.alert", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
            case FLOAT -> {
                animationState.getController().setAnimationSpeed(1D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.scouting_spirit.float", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
            default -> {
                animationState.getController().setAnimationSpeed(1D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.scouting_spirit.idle", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Base mob attributes with 120 health, 5 attack damage, a 200-block follow range and no armor.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 120D)
                .add(Attributes.ATTACK_DAMAGE, 5D)
                .add(Attributes.FOLLOW_RANGE, 200D)
                .add(Attributes.ARMOR, 0D)
                .add(Attributes.ARMOR_TOUGHNESS, 0D)
                .add(Attributes.ATTACK_SPEED, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3f)
                .build();
    }
}
