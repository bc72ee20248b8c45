/*
 * A hostile mob that wanders when idle and, once it has a target, fights by picking random combat
 * animations and firing each one's effects at fixed points in that animation. The current
 * animation, its tick counter and a "playing" flag are kept in synched entity data. The server
 * advances the counter in tick() and calls handleAnimationLogic() to run effects keyed to the
 * ticks remaining. The client-side GeckoLib predicate reads the same synced animation to choose
 * the clip it shows. Persistent-data flags for the blink and mirage abilities, and a tag of copied
 * abilities, link this behaviour to ability code elsewhere.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.InvisibleHand;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.animation.PlayState;

/**
 * Combat works as a state machine over WanderingAnimation. While a non-looping animation runs,
 * IS_PLAYING_ANIMATION is true and no new attack is chosen. When the counter reaches the
 * animation's duration, stopAnimation() returns the mob to IDLE. The next free tick then rolls a
 * new attack if a target exists, or falls back to walking or idling.
 */
public class WanderingEntity extends LOTMob implements GeoEntity {
    /**
     * Per-entity GeckoLib animation cache, handed back through getAnimatableInstanceCache().
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Stores the enum ordinal rather than the enum itself, so the order of the WanderingAnimation
     * constants is part of the synced and saved format. Reordering them would change what existing
     * saves decode to.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.defineId(WanderingEntity.class, EntityDataSerializers.INT);
    /**
     * Counts server ticks since the current animation started. It is advanced only in tick(), and
     * every timed effect in handleAnimationLogic is derived from it.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.defineId(WanderingEntity.class, EntityDataSerializers.INT);
    /**
     * Held in synched data and written to and read from the save tag. Within this class it changes
     * only through its setter.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(WanderingEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> USE_COPIED_ABILITY_TIMER = SynchedEntityData.defineId(WanderingEntity.class, EntityDataSerializers.INT);
    /**
     * True only while a non-looping animation runs, because looping ones set it to !isLooping(),
     * which is false. tick() uses it to block new attack selection and movement-animation updates.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.defineId(WanderingEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Each constant pairs a server-side duration with the clip name used for display. Seconds are
     * turned into ticks at 20 per second, so SLASH lasts 40 ticks, TRIPLE_SLASH 50, and DISAPPEAR
     * 45.
     */
    public enum WanderingAnimation {
        IDLE("animation.wandering.idle", 2.0f, true),
        WALK("animation.wandering.moving", 2.0f, true),
        SLASH("animation.wandering.slash", 2.0f, false),
        TRIPLE_SLASH("animation.wandering.slash2", 2.5f, false),
        DISAPPEAR("animation.wandering.dissapear", 2.25f, false),
        EXTEND_HAND("animation.wandering.extendhand1", 2.25f, false),
        EXTEND_HAND_UP("animation.wandering.extendhandup", 2.25f, false),
        SLASH_UP("animation.wandering.slashup", 2.25f, false),
        SWORD("animation.wandering.swordforward", 2.0f, false),
        CLEAN("animation.wandering.cleaningsword", 2.0f, false);

        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        WanderingAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            // The cast truncates, but every listed duration times 20 is already a whole number,
            // such as 2.25 × 20 = 45.
            this.durationTicks = (int) (durationSeconds * 20);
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
         * Any out-of-range id decodes to IDLE, so a bad value read from a save or from synced data
         * shows up as idling instead of throwing.
         */
        public static WanderingAnimation fromId(int id) {
            WanderingAnimation[] animations = values();
            if (id >= 0 && id < animations.length) {
                return animations[id];
            }
            return IDLE;
        }
    }

    @Override
    public float getFlySpeed() {
        return 0.03f;
    }

    @Override
    protected boolean flyingWhenTargeting() {
        return true;
    }

    public WanderingEntity(EntityType<WanderingEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    /**
     * Starts every new entity idle at tick 0 with no one-shot animation playing. These defaults
     * are what tick() sees before any save data is loaded.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURRENT_ANIMATION, WanderingAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(USE_COPIED_ABILITY_TIMER, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
    }

    /**
     * Restarts the counter only if nothing non-looping is running, or if a different animation is
     * asked for. A one-shot that is already playing is not restarted by asking for it again. A
     * looping animation leaves the playing flag false, so each call resets its tick to 0.
     */
    public void playAnimation(WanderingAnimation animation) {
        if (!this.isPlayingAnimation() || this.getCurrentAnimation() != animation) {
            this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
            this.entityData.set(ANIMATION_TICK, 0);
            this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Unconditional restart, even of the same animation mid-play. handleAnimationLogic uses it to
     * chain EXTEND_HAND_UP straight into SLASH_UP.
     */
    public void forcePlayAnimation(WanderingAnimation animation) {
        this.entityData.set(CURRENT_ANIMATION, animation.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Starts the animation only when no one-shot is in progress. Otherwise the request is dropped,
     * not queued.
     */
    public void triggerAnimation(WanderingAnimation animation) {
        if (!this.isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public WanderingAnimation getCurrentAnimation() {
        return WanderingAnimation.fromId(this.entityData.get(CURRENT_ANIMATION));
    }

    public int getAnimationTick() {
        return this.entityData.get(ANIMATION_TICK);
    }

    public boolean isPlayingAnimation() {
        return this.entityData.get(IS_PLAYING_ANIMATION);
    }

    public boolean isPlayingAnimation(WanderingAnimation animation) {
        return this.getCurrentAnimation() == animation && this.isPlayingAnimation();
    }

    /**
     * Fraction of the animation elapsed, clamped to 1. For example, SLASH at tick 20 of 40 gives
     * 0.5. The zero check guards the division should a zero-length animation ever be added.
     */
    public float getAnimationProgress() {
        WanderingAnimation current = this.getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) this.getAnimationTick() / current.getDurationTicks());
    }

    /**
     * Looping animations never count as finished. A one-shot counts as finished once the tick
     * reaches its duration, which is the same moment tick() calls stopAnimation().
     */
    public boolean isAnimationFinished() {
        WanderingAnimation current = this.getCurrentAnimation();
        return !current.isLooping() && this.getAnimationTick() >= current.getDurationTicks();
    }

    /**
     * handleAnimationLogic times its effects with this value. For example, TRIPLE_SLASH (50 ticks)
     * at tick 20 gives 30 remaining, which spawns its first slash.
     */
    public int getAnimationTicksRemaining() {
        WanderingAnimation current = this.getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - this.getAnimationTick());
    }

    /**
     * Returns to IDLE and clears the playing flag, which lets tick() choose the next attack on the
     * same pass.
     */
    public void stopAnimation() {
        this.entityData.set(CURRENT_ANIMATION, WanderingAnimation.IDLE.ordinal());
        this.entityData.set(ANIMATION_TICK, 0);
        this.entityData.set(IS_PLAYING_ANIMATION, false);
    }

    @Override
    public boolean isInvulnerableTo(@NotNull DamageSource damageSource) {
        return super.isInvulnerableTo(damageSource);
    }

    @Override
    public int getMentalStrength() {
        return 165;
    }

    /**
     * Only a hit that lands adds paralysis, sparks, stun and mental damage. The spark count scales
     * with the target's size but never drops below 15. For a 0.6-wide, 1.8-tall player, (0.6 +
     * 1.8) × 3 = 7.2, so 15 sparks are sent.
     */
    @Override
    public boolean doHurtTarget(@NotNull Entity target) {
        boolean result = super.doHurtTarget(target);
        if (result && target instanceof LivingEntity livingEntity) {
            BeyonderUtil.applyParalysis(livingEntity, 20);
            float bbHeight = livingEntity.getBbHeight();
            float bbWidth = livingEntity.getBbWidth();
            int particleCount = (int) Math.max(15, (bbWidth + bbHeight) * 3);
            double targetX = livingEntity.getX();
            double targetY = livingEntity.getY();
            double targetZ = livingEntity.getZ();
            for (int i = 0; i < particleCount; i++) {
                // Offsets place each spark at a random point inside the target's box: within half
                // its width on x and z, and from its feet to its full height on y.
                double offsetX = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                double offsetY = this.random.nextDouble() * bbHeight;
                double offsetZ = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                if (livingEntity.level() instanceof ServerLevel serverLevel) {
                    // A count of 0 with zero offsets sends one motionless particle at exactly this
                    // point. The ServerLevel check keeps particle sending on the server side.
                    serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, targetX + offsetX, targetY + offsetY, targetZ + offsetZ, 0, 0.0, 0.0, 0.0, 0.0);
                }
            }
            BeyonderUtil.applyStun(livingEntity, 5);
            BeyonderUtil.applyMentalDamage(this, livingEntity, 3.0f);
        }
        return result;
    }

    @Override
    protected void registerGoals() {
        // A lower priority number runs first. Floating in water outranks strolling (6), and
        // strolling outranks looking around (8). The target goal also alerts nearby mobs when this
        // one is hurt.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public int getCurrentSequence() {
        return 3;
    }

    @Override
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        // Switches to the new attacker only if the mob already has a target, and never onto
        // another WanderingEntity. A first aggro from an idle state instead comes from the goal
        // system or from the inCombat check in tick().
        if (pDamageSource.getEntity() instanceof LivingEntity living) {
            if (this.getTarget() != null && !(living instanceof WanderingEntity)) {
                this.setTarget(living);
            }
        }
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public boolean shouldUseAbilities() {
        return true;
    }

    @Override
    public List<Item> getAbilities() {
        // Builds a fresh list on every call, so callers can change it without affecting later
        // calls.
        List<Item> abilityNames = new ArrayList<>();
        abilityNames.add(ItemInit.TRICKWIND.get());
        abilityNames.add(ItemInit.TRICKBURNING.get());
        abilityNames.add(ItemInit.TRICKBLACKCURTAIN.get());
        abilityNames.add(ItemInit.TRICKFOG.get());
        abilityNames.add(ItemInit.TRICKFLASH.get());
        abilityNames.add(ItemInit.TRICKTELEKENISIS.get());
        abilityNames.add(ItemInit.TRICKFREEZING.get());
        abilityNames.add(ItemInit.TRICKTUMBLE.get());
        abilityNames.add(ItemInit.SEPARATE_WORM_OF_STAR.get());
        return abilityNames;
    }

    /**
     * Any animation other than IDLE or WALK counts, including SLASH_UP, which is reached only by
     * chaining from EXTEND_HAND_UP.
     */
    public boolean isPlayingCombatAnimation() {
        WanderingAnimation current = this.getCurrentAnimation();
        return current != WanderingAnimation.IDLE && current != WanderingAnimation.WALK;
    }

    @Override
    public void tick() {
        super.tick();
        // All logic below runs only on the server. Clients just read the synced animation data
        // through predicate().
        if (!this.level().isClientSide()) {
            // Once the target is lost, the three ability flags are reset in persistent data. This
            // way the snapshot taken just below, and the spirituality check later, treat those
            // abilities as inactive.
            if (this.getTarget() == null) {
                boolean blinkState = this.getPersistentData().getBoolean("doorBlinkState");
                boolean blinkAfterimage = this.getPersistentData().getBoolean("travelerAfterimage");
                boolean doorMirage = this.getPersistentData().getBoolean("doorMirageIsActive");
                if (blinkState) {
                    this.getPersistentData().putBoolean("doorBlinkState", false);
                }
                if (blinkAfterimage) {
                    this.getPersistentData().putBoolean("travelerAfterimage", false);
                }
                if (doorMirage) {
                    this.getPersistentData().putBoolean("doorMirageIsActive", false);
                }
            }
            // The snapshot is taken after the reset above but before handleAnimationLogic. Flags
            // that the SWORD branch sets this tick are therefore not seen by the spirituality
            // check until the next tick.
            boolean blinkState = this.getPersistentData().getBoolean("doorBlinkState");
            boolean blinkAfterimage = this.getPersistentData().getBoolean("travelerAfterimage");
            boolean doorMirage = this.getPersistentData().getBoolean("doorMirageIsActive");
            // Every 200 ticks (10 seconds), while untargeted, the mob scans non-allies within 50
            // blocks. It targets the first non-creative player that passes isLookingAt with a
            // value of 40.
            if (this.tickCount % 200 == 0 && this.getTarget() == null) {
                for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 50)) {
                    if (entity instanceof Player && BeyonderUtil.isLookingAt(entity, this, 40) && !BeyonderUtil.isCreative(entity)) {
                        this.setTarget(entity);
                        break;
                    }
                }
            }
            // Advances the counter before effects run. A sequence started on one tick is therefore
            // first seen by handleAnimationLogic at tick 1, which is why TRIPLE_SLASH acts on tick
            // == 1.
            WanderingAnimation currentAnimation = this.getCurrentAnimation();
            int animTick = this.getAnimationTick();
            if (currentAnimation.isLooping()) {
                // Looping animations wrap around. For example, IDLE (40 ticks) goes from 39 back
                // to 0.
                this.entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                // A one-shot counts up to its duration. On the next tick it is stopped back to
                // IDLE. SLASH reaches 40, then the following tick resets it.
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (this.isPlayingAnimation()) {
                    stopAnimation();
                }
            }
            // While in combat, the last attacker becomes the target if it is within 70 blocks and
            // is not the mob itself.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.getLastAttacker();
                if (attacker != null && attacker.distanceTo(this) < 70.0f && attacker != this) {
                    this.setTarget(attacker);
                }
            }
            // Runs before a new attack is chosen, so an animation's effects fire while it is
            // current. On the tick stopAnimation() runs, the current animation is already IDLE and
            // no effect fires.
            handleAnimationLogic();
            if (this.getTarget() != null && !this.isPlayingAnimation()) {
                CompoundTag copiedAbilities = this.getPersistentData().getCompound("copiedAbilities");
                int amountOfCopiedAbilities = 0;
                for (String key : copiedAbilities.getAllKeys()) {
                    amountOfCopiedAbilities++;
                }
                LivingEntity target = this.getTarget();
                // The roll is split into cumulative bands. A band with extra conditions that fail
                // falls through to the next one. For example, a roll of 20 with the target 60
                // blocks away fails both the EXTEND_HAND and EXTEND_HAND_UP distance checks and
                // lands in the SLASH band (≤ 63).
                int random = (int) BeyonderUtil.getPositiveRandomInRange(100.0f);
                boolean tearAndExileOnCooldown = !SimpleAbilityItem.isOnCooldown(this, ItemInit.EXILE.get()) || !SimpleAbilityItem.isOnCooldown(this, ItemInit.SPATIAL_TEARING.get());
                if (random <= 14) {//14
                    this.playAnimation(WanderingAnimation.TRIPLE_SLASH);
                } else if (random <= 29 && target.distanceTo(this) < 50 && !tearAndExileOnCooldown) {//15
                    this.playAnimation(WanderingAnimation.EXTEND_HAND);
                } else if (random <= 44 && target.distanceTo(this) < 22 && !SimpleAbilityItem.isOnCooldown(this, ItemInit.INVISIBLEHAND.get())) {//15
                    this.playAnimation(WanderingAnimation.EXTEND_HAND_UP);
                } else if (random <= 63) {//19
                    this.playAnimation(WanderingAnimation.SLASH);
                } else if (random <= 76) {//13
                    this.playAnimation(WanderingAnimation.DISAPPEAR);
                } else if (random <= 87) {//11
                    this.playAnimation(WanderingAnimation.SWORD);
                } else {//13
                    this.playAnimation(WanderingAnimation.CLEAN);
                }
            }
            // Every 300 ticks (15 seconds) the escape trick is used, whether or not there is a
            // target.
            if (this.tickCount % 300 == 0) {
                BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKESCAPETRICK.get());
            }
            // Every 60 ticks, if spirituality is below a third of its maximum (for example, under
            // 300 of 900), each ability whose flag was set in the snapshot is used again.
            if (this.tickCount % 60 == 0 && BeyonderUtil.getSpirituality(this) < BeyonderUtil.getMaxSpirituality(this) / 3) {
                if (blinkState) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINK_STATE.get());
                }
                if (blinkAfterimage) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                }
                if (doorMirage) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.DOOR_MIRAGE.get());
                }
            }
            // Only when no one-shot is playing does movement choose the looping walk or idle
            // animation. This keeps an attack animation from being overwritten.
            if (!this.isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        // Always returns null, so this mob has no offspring.
        return null;
    }

    private void updateMovementAnimation() {
        // A squared horizontal speed above 0.0001 means faster than 0.01 blocks per tick, which
        // counts as walking.
        if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            playAnimation(WanderingAnimation.WALK);
        } else {
            playAnimation(WanderingAnimation.IDLE);
        }
    }

    @Override
    public int getIdealDistanceFromTarget() {
        return 15;
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int cooldown) {
        this.entityData.set(ATTACK_COOLDOWN, cooldown);
    }

    public int getUseCopiedAbilityTimer() {
        return this.entityData.get(USE_COPIED_ABILITY_TIMER);
    }

    public void setUseCopiedAbilityTimer(int timer) {
        this.entityData.set(USE_COPIED_ABILITY_TIMER, timer);
    }

    /**
     * A squared melee reach of 25 is a 5-block reach, regardless of the entity passed in.
     */
    public double getMeleeAttackRangeSqr(@NotNull LivingEntity pEntity) {
        return 25.0D;
    }

    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel level, @NotNull DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        // One WANDERING_SKIN is always dropped in addition to whatever the parent class drops.
        this.spawnAtLocation(ItemInit.WANDERING_SKIN.get());
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AttackCooldown", this.getAttackCooldown());
        compound.putInt("UseCopiedAbilityTimer", this.getUseCopiedAbilityTimer());
        compound.putInt("CurrentAnimation", this.getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", this.getAnimationTick());
        compound.putBoolean("IsPlayingAnimation", this.isPlayingAnimation());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        this.setUseCopiedAbilityTimer(compound.getInt("UseCopiedAbilityTimer"));
        // The raw ordinal is written back as stored. Any invalid value still reads as IDLE through
        // fromId in getCurrentAnimation().
        this.entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        this.entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        this.entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
    }

    @Override
    public void forceLookAtEntity(LivingEntity target) {
        // After tick 10 of TRIPLE_SLASH, turning toward the target is suppressed, so the yaw that
        // handleAnimationLogic locks stays put for all three slashes. The call at tick 1 inside
        // handleAnimationLogic is still allowed.
        if (this.isPlayingAnimation(WanderingAnimation.TRIPLE_SLASH) && this.getAnimationTick() > 10) {
            return;
        }
        super.forceLookAtEntity(target);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Each branch fires its effects at exact ticks-remaining values, so changing an animation's
     * duration in the enum moves every one of its effects. If the mob has no target, the nearest
     * entity within 50 blocks is used instead, though several branches still need a target before
     * they act.
     */
    public void handleAnimationLogic() {
        WanderingAnimation currentAnimation = this.getCurrentAnimation();
        int ticksLeft = this.getAnimationTicksRemaining();
        LivingEntity target = null;
        if (this.getTarget() != null) {
            target = this.getTarget();
        } else {
            target = BeyonderUtil.getNearestEntity(this, 50);
        }
        if (currentAnimation == WanderingAnimation.TRIPLE_SLASH) {
            if (target != null && this.getAnimationTick() == 1) {
                this.forceLookAtEntity(target);
            }
            // On tick 1 the yaw is snapped to the nearest 45°. For example, -100 becomes ((−100 %
            // 360) + 360) % 360 = 260. Then 260 / 45 = 5.78, which rounds to 6, giving 270. The
            // result is stored for the remaining ticks.
            if (this.getAnimationTick() == 1) {
                float rawYaw = this.getYRot();
                float normalizedYaw = ((rawYaw % 360) + 360) % 360;
                float snappedYaw = Math.round(normalizedYaw / 45.0f) * 45.0f;
                this.getPersistentData().putFloat("wanderingYaw", snappedYaw);
            } else {
                // Every later tick forces the body, head and previous-tick yaws to the stored
                // value, and the pitch to 0. Setting the previous-tick fields too stops client
                // interpolation from swinging between the old and locked angles.
                float desiredYaw = this.getPersistentData().getFloat("wanderingYaw");
                this.setYRot(desiredYaw);
                this.yBodyRot = desiredYaw;
                this.yHeadRot = desiredYaw;
                this.yRotO = desiredYaw;
                this.yHeadRotO = desiredYaw;
                this.setXRot(0.0f);
                this.xRotO = 0.0f;

            }
            // Awe is applied to the mob itself on every tick the animation runs.
            BeyonderUtil.applyAwe(this, 2);
            // With 50 ticks in total, ticksLeft of 30, 20 and 10 fall on ticks 20, 30 and 40. That
            // gives three slashes in the locked facing.
            if (ticksLeft == 30) {
                BlackEntity blackEntity = new BlackEntity(this.level(), this, 0.0, 0.0, 0.0);
                float yaw = this.getYRot();
                double yawRad = Math.toRadians(yaw);
                // (−sin yaw, cos yaw) is the horizontal forward vector, so yaw 0 puts the slash 5
                // blocks toward +Z. It also starts 2 blocks above the mob's feet.
                double xOffset = -Math.sin(yawRad) * 5;
                double zOffset = Math.cos(yawRad) * 5;
                blackEntity.setPos(
                        this.getX() + xOffset,
                        this.getY() + 2,
                        this.getZ() + zOffset
                );
                blackEntity.setWidth(2);
                blackEntity.setHeight(250);
                blackEntity.setLength(100);
                blackEntity.setMaxLife(60);
                blackEntity.setCube();
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(75);
                blackEntity.setSpace(false);
                // Rolled 90° and yawed a quarter-turn off the facing, this first slab stands as a
                // thin blade pitched 5°. The second differs only in a 40° pitch and a shorter
                // life.
                blackEntity.setCustomYaw(yaw - 90);
                blackEntity.setCustomRoll(90f);
                blackEntity.setCustomPitch(5f);
                this.level().addFreshEntity(blackEntity);
            } else if (ticksLeft == 20) {
                BlackEntity blackEntity = new BlackEntity(this.level(), this, 0.0, 0.0, 0.0);
                float yaw = this.getYRot();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 5;
                double zOffset = Math.cos(yawRad) * 5;
                blackEntity.setPos(
                        this.getX() + xOffset,
                        this.getY() + 2,
                        this.getZ() + zOffset
                );
                blackEntity.setWidth(2);
                blackEntity.setHeight(250);
                blackEntity.setLength(100);
                blackEntity.setMaxLife(50);
                blackEntity.setCube();
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(75);
                blackEntity.setSpace(false);
                blackEntity.setCustomYaw(yaw - 90);
                blackEntity.setCustomRoll(90f);
                blackEntity.setCustomPitch(40f);
                this.level().addFreshEntity(blackEntity);
            } else if (ticksLeft == 10) {
                BlackEntity blackEntity = new BlackEntity(this.level(), this, 0.0, 0.0, 0.0);
                float yaw = this.getYRot();
                double yawRad = Math.toRadians(yaw);
                // The third slash is centred 130 blocks ahead and 10 below, unrolled and aligned
                // with the facing. With a length of 250, it reaches back past the mob.
                double xOffset = -Math.sin(yawRad) * 130;
                double zOffset = Math.cos(yawRad) * 130;
                blackEntity.setPos(
                        this.getX() + xOffset,
                        this.getY() - 10,
                        this.getZ() + zOffset
                );
                blackEntity.setWidth(2);
                blackEntity.setHeight(100);
                blackEntity.setLength(250);
                blackEntity.setMaxLife(40);
                blackEntity.setCube();
                blackEntity.setSpace(false);
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(75);
                blackEntity.setCustomYaw(yaw);
                this.level().addFreshEntity(blackEntity);
            }
        } else if (currentAnimation == WanderingAnimation.EXTEND_HAND) {
            // Over 45 ticks, ticksLeft values 30, 25, 20, 15, 10 and 5 spawn six rifts. Each aims
            // along the look direction at the target's distance, truncated to whole blocks, then
            // scatters randomly on each axis.
            if (ticksLeft <= 30 && ticksLeft >= 5 && ticksLeft % 5 == 0 && target != null) {
                int distance = (int) this.distanceTo(target);
                Vec3 lookVec = this.getLookAngle();
                Vec3 pos = this.position().add(lookVec.scale(distance));
                Vec3 randomPos = new Vec3(pos.x() + BeyonderUtil.getRandomInRange(40), pos.y() + BeyonderUtil.getRandomInRange(40), pos.z() + BeyonderUtil.getRandomInRange(40));
                SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), this.level());
                rift.setOwner(this);
                rift.teleportTo(randomPos.x(), randomPos.y(), randomPos.z());
                BeyonderUtil.setScale(rift, 2f);
                // Marking the rift as hurt makes the server resend its motion and position to
                // clients after the teleport.
                rift.hurtMarked = true;
                rift.setMaxLife(100);
                this.level().addFreshEntity(rift);
            }
        } else if (currentAnimation == WanderingAnimation.EXTEND_HAND_UP) {
            BeyonderUtil.applyAwe(this, 2);
            if (target != null) {
                // The mob tracks the target while ticksLeft is 30 or more (ticks 1–15). At 30 it
                // grabs the target for 20.
                if (ticksLeft >= 30) {
                    this.forceLookAtEntity(target);
                }
                if (ticksLeft == 30) {
                    InvisibleHand.grabEntity(this, target, 20);
                }
                // From ticksLeft 10 down to 3 (eight ticks), the target is released and thrown
                // straight up at 6 blocks per tick each tick. hurtMarked makes sure the client
                // receives that velocity.
                if (ticksLeft <= 10 && ticksLeft > 2) {
                    InvisibleHand.releaseEntity(target);
                    target.setDeltaMovement(0, 6, 0);
                    target.hurtMarked = true;
                }
                // On the last tick the target gets one more upward push. The mob is then forced
                // into SLASH_UP, which resets the counter. Because of that, EXTEND_HAND_UP never
                // reaches stopAnimation, and no new attack is chosen in between. Without a target,
                // nothing chains.
                if (ticksLeft == 1) {
                    target.setDeltaMovement(0, 7, 0);
                    this.forcePlayAnimation(WanderingAnimation.SLASH_UP);
                }
            }
        } else if (currentAnimation == WanderingAnimation.SLASH) {
            // SLASH is 40 ticks, so ticksLeft 18 is tick 22. Non-allies within 8 blocks that the
            // mob passes isLookingAt for (with 80) each take 120 damage. A large slab is also
            // spawned ahead.
            if (ticksLeft == 18) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 8)) {
                    if (BeyonderUtil.isLookingAt(this, living, 80)) {
                        living.hurt(BeyonderUtil.genericSource(this, living), 120.0f);
                    }
                }
                BlackEntity blackEntity = new BlackEntity(this.level(), this, 0.0, 0.0, 0.0);
                float yaw = this.getYRot();
                double yawRad = Math.toRadians(yaw);
                // The slab is centred 105 blocks ahead and 10 below, with length 200. This puts
                // its near end roughly at the mob, so it sweeps forward along the facing.
                double xOffset = -Math.sin(yawRad) * 105;
                double zOffset = Math.cos(yawRad) * 105;
                blackEntity.setPos(
                        this.getX() + xOffset,
                        this.getY() - 10,
                        this.getZ() + zOffset
                );
                blackEntity.setWidth(10);
                blackEntity.setHeight(400);
                blackEntity.setLength(200);
                blackEntity.setMaxLife(120);
                blackEntity.setCube();
                blackEntity.setSpace(false);
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(92);
                blackEntity.setEffectChoice(2);
                blackEntity.setCustomYaw(yaw);
                this.level().addFreshEntity(blackEntity);
            }
        } else if (currentAnimation == WanderingAnimation.DISAPPEAR) {
            // At tick 40 of 45, the mob compares health percentages. For example, at 60% against
            // the target's 45%, it teleports onto the target. When lower, it looks for a distant
            // safe spot instead.
            if (ticksLeft == 5 && target != null) {
                if (BeyonderUtil.getPercentHealthInt(this) >= BeyonderUtil.getPercentHealthInt(target)) {
                    this.teleportTo(target.getX(), target.getY(), target.getZ());
                } else {
                    if (!this.tryTeleportToSafeLocation(300)) {
                        this.teleportTo(this.getX(), this.getY(), this.getZ());//if it can't find a safe location, it won't move
                    }
                }
            }
        } else if (currentAnimation == WanderingAnimation.SWORD) {
            // SWORD is 40 ticks, so ticksLeft 15 is tick 25. The roll falls through the else-if
            // chain. For example, a roll of 30 with the mirage already active skips the mirage
            // branch and tries blink state, since 30 ≤ 75 as well.
            if (ticksLeft == 15) {
                if (target != null) {
                    boolean cooldownBlinkState = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINK_STATE.get());
                    boolean cooldownBlinkAfterimage = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINKAFTERIMAGE.get());
                    boolean cooldownDoorMirage = SimpleAbilityItem.isOnCooldown(this, ItemInit.DOOR_MIRAGE.get());
                    boolean blinkState = this.getPersistentData().getBoolean("doorBlinkState");
                    boolean blinkAfterimage = this.getPersistentData().getBoolean("travelerAfterimage");
                    boolean doorMirage = this.getPersistentData().getBoolean("doorMirageIsActive");
                    int random = (int) BeyonderUtil.getPositiveRandomInRange(100.0f);
                    if (random <= 40 && !doorMirage && !cooldownDoorMirage) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.DOOR_MIRAGE.get());
                    } else if (random <= 75 && !blinkState && !cooldownBlinkState) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINK_STATE.get());
                    } else if (random <= 100 && !blinkAfterimage && !cooldownBlinkAfterimage) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                    } else {
                        // If every available choice is blocked by an active flag or a cooldown, or
                        // if there is no target, the mob gets 200 health instead.
                        // LivingEntity.setHealth clamps the result to its maximum.
                        this.setHealth(this.getHealth() + 200);
                    }
                } else {
                    this.setHealth(this.getHealth() + 200);
                }
            }
        } else if (currentAnimation == WanderingAnimation.CLEAN) {
            BeyonderUtil.applyAwe(this, 2);
            // CLEAN is 40 ticks, so ticksLeft 22 is tick 18. The count includes entries whose
            // remaining uses are 0. In that case useCopiedAbility() may find nothing usable and
            // the tick passes without effect.
            if (ticksLeft == 22 && target != null) {
                CompoundTag copiedAbilities = this.getPersistentData().getCompound("copiedAbilities");
                int amountOfCopiedAbilities = 0;
                for (String key : copiedAbilities.getAllKeys()) {
                    amountOfCopiedAbilities++;
                }
                // Math.random() > 0.50 picks a copied ability about half the time. Otherwise the
                // health comparison decides between caging the target and healing.
                if (amountOfCopiedAbilities > 0 && Math.random() > 0.50) {
                    useCopiedAbility();
                } else {
                    if (BeyonderUtil.getPercentHealthInt(this) < BeyonderUtil.getPercentHealthInt(target)) {
                        // When the mob's health percentage is lower, the target is sealed with the
                        // mob's sequence minus one and the damage value of SPATIAL_CAGE.
                        // SPATIAL_CAGE then goes on a 1000-tick cooldown.
                        SpatialCageEntity.setSealed(target, this, BeyonderUtil.getSequence(this) - 1, (int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_CAGE.get()));
                        SimpleAbilityItem.addCooldown(this, ItemInit.SPATIAL_CAGE.get(), 1000);
                    } else {
                        this.heal(200);
                    }
                }
            }
        } else if (currentAnimation == WanderingAnimation.SLASH_UP) {
            BeyonderUtil.applyAwe(this, 2);
            // SLASH_UP is 45 ticks, so ticksLeft 23 is tick 22. It repeats the 8-block, 120-damage
            // sweep. Its slab sits 102 blocks ahead, lives a shorter time, and deals less damage
            // than SLASH's.
            if (ticksLeft == 23) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 8)) {
                    if (BeyonderUtil.isLookingAt(this, living, 80)) {
                        living.hurt(BeyonderUtil.genericSource(this, living), 120.0f);
                    }
                }
                BlackEntity blackEntity = new BlackEntity(this.level(), this, 0.0, 0.0, 0.0);
                float yaw = this.getYRot();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 102;
                double zOffset = Math.cos(yawRad) * 102;
                blackEntity.setPos(
                        this.getX() + xOffset,
                        this.getY() - 10,
                        this.getZ() + zOffset
                );
                blackEntity.setWidth(10);
                blackEntity.setHeight(400);
                blackEntity.setLength(200);
                blackEntity.setMaxLife(80);
                blackEntity.setCube();
                blackEntity.setSpace(false);
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(65);
                blackEntity.setCustomYaw(yaw);
                this.level().addFreshEntity(blackEntity);
            }
        }
    }

    /**
     * Runs on the client through the GeckoLib controller. It maps the synced animation to a clip,
     * looping only WALK and the default idle. The clip name strings must match the enum's names.
     * Server-side effect timing comes only from durationTicks, not from the clip's length.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        WanderingAnimation current = this.getCurrentAnimation();
        switch (current) {
            case WALK:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.moving", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            case SLASH:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.slash", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case TRIPLE_SLASH:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.slash2", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case DISAPPEAR:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.dissapear", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case EXTEND_HAND:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.extendhand1", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case EXTEND_HAND_UP:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.extendhandup", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case SLASH_UP:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.slashup", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case CLEAN:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.cleaningsword", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case SWORD:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.swordforward", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            default:
                animationState.getController().setAnimationSpeed(1.0D);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.wandering.idle", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A single controller with a 0-tick transition, so clips switch instantly when the synced
        // animation changes.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier setAttributes() {
        // Attribute set for this mob: 1600 health, 40 attack damage, a 300-block follow range and
        // 20 armour with 12 toughness.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1600.0D)
                .add(Attributes.ATTACK_DAMAGE, 40.0D)
                .add(Attributes.FOLLOW_RANGE, 300.0D)
                .add(Attributes.ARMOR, 20.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 12D)
                .add(Attributes.ATTACK_SPEED, 5D)
                .add(Attributes.MOVEMENT_SPEED, 0.09F)
                .build();
    }

    /**
     * Keys in the copiedAbilities tag are item paths in the "lotm" namespace, and each maps to a
     * count of remaining uses. Only keys with a positive count that resolve to a SimpleAbilityItem
     * off cooldown are eligible. For example, {a: 2, b: 0} can only use a, which leaves a at 1.
     */
    private void useCopiedAbility() {
        CompoundTag copiedAbilities = this.getPersistentData().getCompound("copiedAbilities");
        List<String> validKeys = new ArrayList<>();
        for (String key : copiedAbilities.getAllKeys()) {
            int count = copiedAbilities.getInt(key);
            if (count <= 0) continue; // Skip if count is zero or negative
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", key);
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof SimpleAbilityItem && !SimpleAbilityItem.isOnCooldown(this, item)) {
                validKeys.add(key);
            }
        }
        // No eligible ability means nothing is used and no count changes.
        if (validKeys.isEmpty()) {
            return;
        }
        String chosenKey = validKeys.get((int) BeyonderUtil.getPositiveRandomInRange(validKeys.size()));
        ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", chosenKey);
        Item item = BuiltInRegistries.ITEM.get(rl);
        if (item instanceof SimpleAbilityItem chosenAbility) {
            BeyonderUtil.useAbilityAsMob(this, chosenAbility);
            int currentCount = copiedAbilities.getInt(chosenKey);
            // getCompound returns the stored tag when it exists, so this decrement is written to
            // the mob's persistent data.
            copiedAbilities.putInt(chosenKey, currentCount - 1);
        }
    }

    public static boolean checkWanderingSpawnRules(EntityType<? extends WanderingEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only about 8% of spawn checks pass this random gate. Those that pass also need air at
        // the position and the block above it.
        if (Math.random() > 0.08) {
            return false;
        }
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    /**
     * The scan covers a sphere of radius range, limited to ±20 blocks vertically. A spot needs two
     * air blocks above a non-air, solid-rendering block, and spots below y = 0 are skipped. With
     * range 300 that is up to 601 × 41 × 601 ≈ 14.8 million offsets, each needing block-state
     * reads. Returns false when no spot qualifies.
     */
    public boolean tryTeleportToSafeLocation(int range) {
        BlockPos entityPos = this.blockPosition();
        Level level = this.level();
        int entityY = entityPos.getY();
        List<BlockPos> validPositions = new ArrayList<>();
        List<BlockPos> farPositions = new ArrayList<>();
        for (int x = -range; x <= range; x++) {
            for (int y = -20; y <= 20; y++) {
                for (int z = -range; z <= range; z++) {
                    // The arithmetic is done in int before widening. At range 300 the largest
                    // value is 300² + 20² + 300² = 180,400, which stays well within int.
                    double distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared > range * range) continue;
                    BlockPos checkPos = entityPos.offset(x, y, z);
                    if (checkPos.getY() < 0) continue;
                    BlockPos groundPos = checkPos.below();
                    if (level.getBlockState(checkPos).isAir() && level.getBlockState(checkPos.above()).isAir() && !level.getBlockState(groundPos).isAir() && level.getBlockState(groundPos).isSolidRender(level, groundPos)) {
                        double distance = Math.sqrt(distanceSquared);
                        if (distance > 200) {
                            farPositions.add(checkPos);
                        } else {
                            validPositions.add(checkPos);
                        }
                    }
                }
            }
        }
        // Prefer spots more than 200 blocks away, otherwise fall back to nearer ones
        List<BlockPos> positionsToUse = !farPositions.isEmpty() ? farPositions : validPositions;
        if (!positionsToUse.isEmpty()) {
            // Shuffling and taking the first element picks uniformly from the chosen list. The
            // +0.5 then centres the mob on that block.
            Collections.shuffle(positionsToUse);
            BlockPos targetPos = positionsToUse.get(0);
            Vec3 targetVec = new Vec3(targetPos.getX() + 0.5, targetPos.getY(), targetPos.getZ() + 0.5);
            performTeleport(targetVec);
            return true;
        }
        return false;
    }

    public void performTeleport(Vec3 targetVec) {
        this.teleportTo(targetVec.x, targetVec.y, targetVec.z);
    }
}
