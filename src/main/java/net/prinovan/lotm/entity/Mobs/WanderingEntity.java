package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraftforge.registries.ForgeRegistries;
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
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;

public class WanderingEntity extends LOTMob implements GeoEntity {
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * All five accessors are registered against this class in a fixed order. The order of these
     * declarations and their defineId calls must match on client and server.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.m_135353_(WanderingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.m_135353_(WanderingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.m_135353_(WanderingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> USE_COPIED_ABILITY_TIMER = SynchedEntityData.m_135353_(WanderingEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.m_135353_(WanderingEntity.class, EntityDataSerializers.f_135035_);

    /**
     * Each constant's name string must match the name used in predicate for the client to show the
     * clip the server is timing. The looping flag decides whether the tick counter wraps or runs
     * to the end and stops.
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
            // Seconds are converted to server ticks at 20 per second and truncated, so 2.0f gives
            // 40 ticks, 2.25f gives 45 and 2.5f gives 50. Every tick-based timing in
            // handleAnimationLogic is counted against these lengths.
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
         * The ordinal is what gets synced and saved, so reordering or inserting constants changes
         * the meaning of stored values. An id outside the range falls back to IDLE and never
         * throws.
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

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(CURRENT_ANIMATION, WanderingAnimation.IDLE.ordinal());
        this.f_19804_.m_135372_(ANIMATION_TICK, 0);
        this.f_19804_.m_135372_(ATTACK_COOLDOWN, 0);
        this.f_19804_.m_135372_(USE_COPIED_ABILITY_TIMER, 0);
        this.f_19804_.m_135372_(IS_PLAYING_ANIMATION, false);
    }

    /**
     * A non-looping animation sets IS_PLAYING_ANIMATION to true, which blocks the attack picker in
     * the tick method until the animation ends. Looping ones leave it false, so IDLE and WALK
     * never block. Asking for the animation that is already running while it plays does nothing,
     * so the tick is not reset.
     */
    public void playAnimation(WanderingAnimation animation) {
        if (!this.isPlayingAnimation() || this.getCurrentAnimation() != animation) {
            this.f_19804_.m_135381_(CURRENT_ANIMATION, animation.ordinal());
            this.f_19804_.m_135381_(ANIMATION_TICK, 0);
            this.f_19804_.m_135381_(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * The animation is restarted from tick 0 even if another one is in progress. This is how
     * EXTEND_HAND_UP chains straight into SLASH_UP.
     */
    public void forcePlayAnimation(WanderingAnimation animation) {
        this.f_19804_.m_135381_(CURRENT_ANIMATION, animation.ordinal());
        this.f_19804_.m_135381_(ANIMATION_TICK, 0);
        this.f_19804_.m_135381_(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * This only starts the animation when nothing non-looping is playing. Unlike playAnimation, it
     * does not replace a different animation that is still running.
     */
    public void triggerAnimation(WanderingAnimation animation) {
        if (!this.isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public WanderingAnimation getCurrentAnimation() {
        return WanderingAnimation.fromId(this.f_19804_.m_135370_(CURRENT_ANIMATION));
    }

    public int getAnimationTick() {
        return this.f_19804_.m_135370_(ANIMATION_TICK);
    }

    public boolean isPlayingAnimation() {
        return this.f_19804_.m_135370_(IS_PLAYING_ANIMATION);
    }

    public boolean isPlayingAnimation(WanderingAnimation animation) {
        return this.getCurrentAnimation() == animation && this.isPlayingAnimation();
    }

    /**
     * The result is clamped to 1.0, so a tick that runs past the duration still reads as complete.
     * The zero-duration guard avoids a division by zero.
     */
    public float getAnimationProgress() {
        WanderingAnimation current = this.getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, (float) this.getAnimationTick() / current.getDurationTicks());
    }

    /**
     * Looping animations are never reported as finished, whatever their tick.
     */
    public boolean isAnimationFinished() {
        WanderingAnimation current = this.getCurrentAnimation();
        return !current.isLooping() && this.getAnimationTick() >= current.getDurationTicks();
    }

    /**
     * This is the countdown used by handleAnimationLogic. For SLASH, which lasts 40 ticks,
     * ticksLeft == 18 is reached at tick 22.
     */
    public int getAnimationTicksRemaining() {
        WanderingAnimation current = this.getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - this.getAnimationTick());
    }

    public void stopAnimation() {
        this.f_19804_.m_135381_(CURRENT_ANIMATION, WanderingAnimation.IDLE.ordinal());
        this.f_19804_.m_135381_(ANIMATION_TICK, 0);
        this.f_19804_.m_135381_(IS_PLAYING_ANIMATION, false);
    }

    @Override
    public boolean m_6673_(@NotNull DamageSource damageSource) {
        return super.m_6673_(damageSource);
    }

    @Override
    public int getMentalStrength() {
        return 165;
    }

    @Override
    public boolean m_7327_(@NotNull Entity target) {
        boolean result = super.m_7327_(target);
        if (result && target instanceof LivingEntity livingEntity) {
            BeyonderUtil.applyParalysis(livingEntity, 20);
            float bbHeight = livingEntity.m_20206_();
            float bbWidth = livingEntity.m_20205_();
            // The count grows with the target's size but never drops below 15. For example, a
            // width of 0.6 and a height of 1.8 give 7.2, so 15 particles are spawned.
            int particleCount = (int) Math.max(15, (bbWidth + bbHeight) * 3);
            double targetX = livingEntity.m_20185_();
            double targetY = livingEntity.m_20186_();
            double targetZ = livingEntity.m_20189_();
            for (int i = 0; i < particleCount; i++) {
                // The offsets stay inside the target's bounding box. X and Z range over half the
                // width either side of the centre, and Y ranges from the feet up to the full
                // height.
                double offsetX = (this.f_19796_.m_188500_() * 2 - 1) * (bbWidth / 2);
                double offsetY = this.f_19796_.m_188500_() * bbHeight;
                double offsetZ = (this.f_19796_.m_188500_() * 2 - 1) * (bbWidth / 2);
                if (livingEntity.m_9236_() instanceof ServerLevel serverLevel) {
                    serverLevel.m_8767_(ParticleTypes.f_175830_, targetX + offsetX, targetY + offsetY, targetZ + offsetZ, 0, 0.0, 0.0, 0.0, 0.0);
                }
            }
            // Paralysis, stun and mental damage are applied only when the base attack reports
            // success and the target is living.
            BeyonderUtil.applyStun(livingEntity, 5);
            BeyonderUtil.applyMentalDamage(this, livingEntity, 3.0f);
        }
        return result;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this).m_26044_());
    }

    @Override
    public int getCurrentSequence() {
        return 3;
    }

    @Override
    protected void m_6475_(DamageSource pDamageSource, float pDamageAmount) {
        if (pDamageSource.m_7639_() instanceof LivingEntity living) {
            // A new attacker only replaces the target when a target already exists. Other
            // WanderingEntity instances are never made the target, so these mobs do not turn on
            // each other.
            if (this.m_5448_() != null && !(living instanceof WanderingEntity)) {
                this.m_6710_(living);
            }
        }
        super.m_6475_(pDamageSource, pDamageAmount);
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

    public boolean isPlayingCombatAnimation() {
        WanderingAnimation current = this.getCurrentAnimation();
        return current != WanderingAnimation.IDLE && current != WanderingAnimation.WALK;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().m_5776_()) {
            if (this.m_5448_() == null) {
                // With no target, the three flags for door and blink abilities are cleared, so
                // those effects do not carry over into the next fight.
                boolean blinkState = this.getPersistentData().m_128471_("doorBlinkState");
                boolean blinkAfterimage = this.getPersistentData().m_128471_("travelerAfterimage");
                boolean doorMirage = this.getPersistentData().m_128471_("doorMirageIsActive");
                if (blinkState) {
                    this.getPersistentData().m_128379_("doorBlinkState", false);
                }
                if (blinkAfterimage) {
                    this.getPersistentData().m_128379_("travelerAfterimage", false);
                }
                if (doorMirage) {
                    this.getPersistentData().m_128379_("doorMirageIsActive", false);
                }
            }
            // The flags are read again after the possible reset, so the low-spirituality recast
            // below only sees states that are still active with a target.
            boolean blinkState = this.getPersistentData().m_128471_("doorBlinkState");
            boolean blinkAfterimage = this.getPersistentData().m_128471_("travelerAfterimage");
            boolean doorMirage = this.getPersistentData().m_128471_("doorMirageIsActive");
            // Every 200 ticks, a mob with no target picks the first non-creative player within 50
            // blocks who is looking at it within 40. Non-player entities are never chosen here.
            if (this.f_19797_ % 200 == 0 && this.m_5448_() == null) {
                for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 50)) {
                    if (entity instanceof Player && BeyonderUtil.isLookingAt(entity, this, 40) && !BeyonderUtil.isCreative(entity)) {
                        this.m_6710_(entity);
                        break;
                    }
                }
            }
            WanderingAnimation currentAnimation = this.getCurrentAnimation();
            int animTick = this.getAnimationTick();
            // Looping animations wrap their tick back to 0, using modulo over the duration.
            // Non-looping ones count up to the duration and then fall back to IDLE through
            // stopAnimation. Because of this, ticksLeft reaches 0 before the reset.
            if (currentAnimation.isLooping()) {
                this.f_19804_.m_135381_(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                if (animTick < currentAnimation.getDurationTicks()) {
                    this.f_19804_.m_135381_(ANIMATION_TICK, animTick + 1);
                } else if (this.isPlayingAnimation()) {
                    stopAnimation();
                }
            }
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.m_271686_();
                if (attacker != null && attacker.m_20270_(this) < 70.0f && attacker != this) {
                    this.m_6710_(attacker);
                }
            }
            // Effects are run after the tick advances. The first call for a freshly started
            // animation therefore sees tick 1, which TRIPLE_SLASH relies on to record its yaw.
            handleAnimationLogic();
            // A new attack is only picked while no non-looping animation is running. Each attack
            // plays out fully before the next roll.
            if (this.m_5448_() != null && !this.isPlayingAnimation()) {
                CompoundTag copiedAbilities = this.getPersistentData().m_128469_("copiedAbilities");
                int amountOfCopiedAbilities = 0;
                for (String key : copiedAbilities.m_128431_()) {
                    amountOfCopiedAbilities++;
                }
                LivingEntity target = this.m_5448_();
                // The picker rolls a value treated as 0 to 100. The thresholds form cumulative
                // bands, and the trailing comments give the width of each band.
                int random = (int) BeyonderUtil.getPositiveRandomInRange(100.0f);
                // This is true when at least one of EXILE or SPATIAL_TEARING is off cooldown.
                // EXTEND_HAND therefore runs only when both are on cooldown. When its conditions
                // fail, the roll drops through to the next band, such as SLASH.
                boolean tearAndExileOnCooldown = !SimpleAbilityItem.isOnCooldown(this, ItemInit.EXILE.get()) || !SimpleAbilityItem.isOnCooldown(this, ItemInit.SPATIAL_TEARING.get());
                if (random <= 14) {//14
                    this.playAnimation(WanderingAnimation.TRIPLE_SLASH);
                } else if (random <= 29 && target.m_20270_(this) < 50 && !tearAndExileOnCooldown) {//15
                    this.playAnimation(WanderingAnimation.EXTEND_HAND);
                } else if (random <= 44 && target.m_20270_(this) < 22 && !SimpleAbilityItem.isOnCooldown(this, ItemInit.INVISIBLEHAND.get())) {//15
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
            if (this.f_19797_ % 300 == 0) {
                BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKESCAPETRICK.get());
            }
            // Every 60 ticks, while spirituality is below a third of its maximum, any door or
            // blink state that is still active is used again.
            if (this.f_19797_ % 60 == 0 && BeyonderUtil.getSpirituality(this) < BeyonderUtil.getMaxSpirituality(this) / 3) {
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
            // Movement animations are only chosen when no non-looping animation is active, so WALK
            // and IDLE never cut an attack short.
            if (!this.isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        return null;
    }

    private void updateMovementAnimation() {
        // A squared horizontal speed above 0.0001, which is a speed of about 0.01 blocks per tick,
        // counts as walking.
        if (this.m_20184_().m_165925_() > 0.0001) {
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
        return this.f_19804_.m_135370_(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int cooldown) {
        this.f_19804_.m_135381_(ATTACK_COOLDOWN, cooldown);
    }

    public int getUseCopiedAbilityTimer() {
        return this.f_19804_.m_135370_(USE_COPIED_ABILITY_TIMER);
    }

    public void setUseCopiedAbilityTimer(int timer) {
        this.f_19804_.m_135381_(USE_COPIED_ABILITY_TIMER, timer);
    }

    public double m_142593_(@NotNull LivingEntity pEntity) {
        return 25.0D;
    }

    @Override
    protected void m_7472_(@NotNull DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        this.m_19998_(ItemInit.WANDERING_SKIN.get());
    }

    @Override
    public SpawnGroupData m_6518_(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag dataTag) {
        // The parent spawn setup is run twice, and only the second result is returned.
        super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
        return super.m_6518_(level, difficulty, spawnType, spawnData, dataTag);
    }

    @Override
    public void m_7380_(CompoundTag compound) {
        super.m_7380_(compound);
        compound.m_128405_("AttackCooldown", this.getAttackCooldown());
        compound.m_128405_("UseCopiedAbilityTimer", this.getUseCopiedAbilityTimer());
        compound.m_128405_("CurrentAnimation", this.getCurrentAnimation().ordinal());
        compound.m_128405_("AnimationTick", this.getAnimationTick());
        compound.m_128379_("IsPlayingAnimation", this.isPlayingAnimation());
    }

    @Override
    public void m_7378_(CompoundTag compound) {
        super.m_7378_(compound);
        this.setAttackCooldown(compound.m_128451_("AttackCooldown"));
        this.setUseCopiedAbilityTimer(compound.m_128451_("UseCopiedAbilityTimer"));
        // The animation state is restored as raw values. An out-of-range animation id still
        // resolves to IDLE through fromId.
        this.f_19804_.m_135381_(CURRENT_ANIMATION, compound.m_128451_("CurrentAnimation"));
        this.f_19804_.m_135381_(ANIMATION_TICK, compound.m_128451_("AnimationTick"));
        this.f_19804_.m_135381_(IS_PLAYING_ANIMATION, compound.m_128471_("IsPlayingAnimation"));
    }

    @Override
    public void forceLookAtEntity(LivingEntity target) {
        // After tick 10 of TRIPLE_SLASH, turning toward the target is refused so the yaw snapped
        // at tick 1 stays fixed.
        if (this.isPlayingAnimation(WanderingAnimation.TRIPLE_SLASH) && this.getAnimationTick() > 10) {
            return;
        }
        super.forceLookAtEntity(target);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    public void handleAnimationLogic() {
        WanderingAnimation currentAnimation = this.getCurrentAnimation();
        int ticksLeft = this.getAnimationTicksRemaining();
        LivingEntity target = null;
        if (this.m_5448_() != null) {
            target = this.m_5448_();
        } else {
            target = BeyonderUtil.getNearestEntity(this, 50);
        }
        if (currentAnimation == WanderingAnimation.TRIPLE_SLASH) {
            if (target != null && this.getAnimationTick() == 1) {
                this.forceLookAtEntity(target);
            }
            if (this.getAnimationTick() == 1) {
                float rawYaw = this.m_146908_();
                // The yaw is first normalised into the range 0 to 360 and then snapped to the
                // nearest 45 degrees. For example, -100 becomes 260, which snaps to 270.
                float normalizedYaw = ((rawYaw % 360) + 360) % 360;
                float snappedYaw = Math.round(normalizedYaw / 45.0f) * 45.0f;
                this.getPersistentData().m_128350_("wanderingYaw", snappedYaw);
            } else {
                // On every later tick, all body, head and previous-tick yaw fields are pinned to
                // the stored snapped yaw, and pitch is set to 0. This stops both rotation and
                // render interpolation from turning the slashes.
                float desiredYaw = this.getPersistentData().m_128457_("wanderingYaw");
                this.m_146922_(desiredYaw);
                this.f_20883_ = desiredYaw;
                this.f_20885_ = desiredYaw;
                this.f_19859_ = desiredYaw;
                this.f_20886_ = desiredYaw;
                this.m_146926_(0.0f);
                this.f_19860_ = 0.0f;

            }
            BeyonderUtil.applyAwe(this, 2);
            // TRIPLE_SLASH lasts 50 ticks, so its three strikes land at ticks 20, 30 and 40. The
            // first two are placed 5 blocks ahead and tilted 5 and then 40 degrees. The third is
            // placed 130 blocks ahead and 10 blocks lower.
            if (ticksLeft == 30) {
                BlackEntity blackEntity = new BlackEntity(this.m_9236_(), this, 0.0, 0.0, 0.0);
                float yaw = this.m_146908_();
                double yawRad = Math.toRadians(yaw);
                // For a Minecraft yaw, the forward direction is (-sin, cos) on the X/Z plane. This
                // puts the strike 5 blocks in front of the mob.
                double xOffset = -Math.sin(yawRad) * 5;
                double zOffset = Math.cos(yawRad) * 5;
                blackEntity.m_6034_(
                        this.m_20185_() + xOffset,
                        this.m_20186_() + 2,
                        this.m_20189_() + zOffset
                );
                blackEntity.setWidth(2);
                blackEntity.setHeight(250);
                blackEntity.setLength(100);
                blackEntity.setMaxLife(60);
                blackEntity.setCube();
                blackEntity.setShouldDamge(true);
                blackEntity.setDamage(75);
                blackEntity.setSpace(false);
                blackEntity.setCustomYaw(yaw - 90);
                blackEntity.setCustomRoll(90f);
                blackEntity.setCustomPitch(5f);
                this.m_9236_().m_7967_(blackEntity);
            } else if (ticksLeft == 20) {
                BlackEntity blackEntity = new BlackEntity(this.m_9236_(), this, 0.0, 0.0, 0.0);
                float yaw = this.m_146908_();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 5;
                double zOffset = Math.cos(yawRad) * 5;
                blackEntity.m_6034_(
                        this.m_20185_() + xOffset,
                        this.m_20186_() + 2,
                        this.m_20189_() + zOffset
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
                this.m_9236_().m_7967_(blackEntity);
            } else if (ticksLeft == 10) {
                BlackEntity blackEntity = new BlackEntity(this.m_9236_(), this, 0.0, 0.0, 0.0);
                float yaw = this.m_146908_();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 130;
                double zOffset = Math.cos(yawRad) * 130;
                blackEntity.m_6034_(
                        this.m_20185_() + xOffset,
                        this.m_20186_() - 10,
                        this.m_20189_() + zOffset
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
                this.m_9236_().m_7967_(blackEntity);
            }
        } else if (currentAnimation == WanderingAnimation.EXTEND_HAND) {
            // EXTEND_HAND lasts 45 ticks, and ticksLeft takes the values 30, 25, 20, 15, 10 and 5.
            // That opens six rifts along the line of sight at the target's distance, each shifted
            // up to 40 on every axis.
            if (ticksLeft <= 30 && ticksLeft >= 5 && ticksLeft % 5 == 0 && target != null) {
                int distance = (int) this.m_20270_(target);
                Vec3 lookVec = this.m_20154_();
                Vec3 pos = this.m_20182_().m_82549_(lookVec.m_82490_(distance));
                Vec3 randomPos = new Vec3(pos.m_7096_() + BeyonderUtil.getRandomInRange(40), pos.m_7098_() + BeyonderUtil.getRandomInRange(40), pos.m_7094_() + BeyonderUtil.getRandomInRange(40));
                SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), this.m_9236_());
                rift.m_5602_(this);
                rift.m_6021_(randomPos.m_7096_(), randomPos.m_7098_(), randomPos.m_7094_());
                BeyonderUtil.setScale(rift, 2f);
                rift.f_19864_ = true;
                rift.setMaxLife(100);
                this.m_9236_().m_7967_(rift);
            }
        } else if (currentAnimation == WanderingAnimation.EXTEND_HAND_UP) {
            BeyonderUtil.applyAwe(this, 2);
            if (target != null) {
                // EXTEND_HAND_UP lasts 45 ticks. The mob faces the target for the first 15 ticks.
                // It grabs the target when 30 ticks remain, and releases and launches it upward
                // from 10 down to 3. With 1 tick left it gives a final push and forces SLASH_UP.
                if (ticksLeft >= 30) {
                    this.forceLookAtEntity(target);
                }
                if (ticksLeft == 30) {
                    InvisibleHand.grabEntity(this, target, 20);
                }
                if (ticksLeft <= 10 && ticksLeft > 2) {
                    InvisibleHand.releaseEntity(target);
                    target.m_20334_(0, 6, 0);
                    target.f_19864_ = true;
                }
                if (ticksLeft == 1) {
                    target.m_20334_(0, 7, 0);
                    this.forcePlayAnimation(WanderingAnimation.SLASH_UP);
                }
            }
        } else if (currentAnimation == WanderingAnimation.SLASH) {
            // The 120 damage hits non-allies within 8 blocks and within 80 of the facing. The long
            // strike entity is spawned 105 blocks ahead and 10 blocks lower.
            if (ticksLeft == 18) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 8)) {
                    if (BeyonderUtil.isLookingAt(this, living, 80)) {
                        living.m_6469_(BeyonderUtil.genericSource(this, living), 120.0f);
                    }
                }
                BlackEntity blackEntity = new BlackEntity(this.m_9236_(), this, 0.0, 0.0, 0.0);
                float yaw = this.m_146908_();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 105;
                double zOffset = Math.cos(yawRad) * 105;
                blackEntity.m_6034_(
                        this.m_20185_() + xOffset,
                        this.m_20186_() - 10,
                        this.m_20189_() + zOffset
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
                this.m_9236_().m_7967_(blackEntity);
            }
        } else if (currentAnimation == WanderingAnimation.DISAPPEAR) {
            if (ticksLeft == 5 && target != null) {
                // The mob teleports onto the target when its own health percentage is at least as
                // high as the target's. Otherwise it flees up to 300 blocks away, and stays in
                // place if no spot is found.
                if (BeyonderUtil.getPercentHealthInt(this) >= BeyonderUtil.getPercentHealthInt(target)) {
                    this.m_6021_(target.m_20185_(), target.m_20186_(), target.m_20189_());
                } else {
                    if (!this.tryTeleportToSafeLocation(300)) {
                        this.m_6021_(this.m_20185_(), this.m_20186_(), this.m_20189_());//if it can't find a safe location, it won't move
                    }
                }
            }
        } else if (currentAnimation == WanderingAnimation.SWORD) {
            if (ticksLeft == 15) {
                if (target != null) {
                    boolean cooldownBlinkState = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINK_STATE.get());
                    boolean cooldownBlinkAfterimage = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINKAFTERIMAGE.get());
                    boolean cooldownDoorMirage = SimpleAbilityItem.isOnCooldown(this, ItemInit.DOOR_MIRAGE.get());
                    boolean blinkState = this.getPersistentData().m_128471_("doorBlinkState");
                    boolean blinkAfterimage = this.getPersistentData().m_128471_("travelerAfterimage");
                    boolean doorMirage = this.getPersistentData().m_128471_("doorMirageIsActive");
                    int random = (int) BeyonderUtil.getPositiveRandomInRange(100.0f);
                    // The roll bands are 40 for DOOR_MIRAGE, 35 for BLINK_STATE and the rest for
                    // BLINKAFTERIMAGE. A band whose ability is already active or on cooldown falls
                    // through to the next one. Failing all of them heals the mob by 200 through a
                    // direct health set.
                    if (random <= 40 && !doorMirage && !cooldownDoorMirage) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.DOOR_MIRAGE.get());
                    } else if (random <= 75 && !blinkState && !cooldownBlinkState) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINK_STATE.get());
                    } else if (random <= 100 && !blinkAfterimage && !cooldownBlinkAfterimage) {
                        BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                    } else {
                        this.m_21153_(this.m_21223_() + 200);
                    }
                } else {
                    this.m_21153_(this.m_21223_() + 200);
                }
            }
        } else if (currentAnimation == WanderingAnimation.CLEAN) {
            BeyonderUtil.applyAwe(this, 2);
            if (ticksLeft == 22 && target != null) {
                CompoundTag copiedAbilities = this.getPersistentData().m_128469_("copiedAbilities");
                int amountOfCopiedAbilities = 0;
                for (String key : copiedAbilities.m_128431_()) {
                    amountOfCopiedAbilities++;
                }
                // When there are copied abilities, there is a 50% chance to use one. Otherwise, a
                // mob on a lower health percentage than the target seals it in a spatial cage, and
                // a mob that is not behind heals 200.
                if (amountOfCopiedAbilities > 0 && Math.random() > 0.50) {
                    useCopiedAbility();
                } else {
                    if (BeyonderUtil.getPercentHealthInt(this) < BeyonderUtil.getPercentHealthInt(target)) {
                        // The cage uses a sequence one lower than the mob's own sequence. The
                        // cooldown added afterward is 1000 ticks.
                        SpatialCageEntity.setSealed(target, this, BeyonderUtil.getSequence(this) - 1, (int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_CAGE.get()));
                        SimpleAbilityItem.addCooldown(this, ItemInit.SPATIAL_CAGE.get(), 1000);
                    } else {
                        this.m_5634_(200);
                    }
                }
            }
        } else if (currentAnimation == WanderingAnimation.SLASH_UP) {
            BeyonderUtil.applyAwe(this, 2);
            // SLASH_UP lasts 45 ticks, so the strike happens at tick 22. Its damage is 120 for the
            // near hit and 65 for the strike entity spawned 102 blocks ahead.
            if (ticksLeft == 23) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 8)) {
                    if (BeyonderUtil.isLookingAt(this, living, 80)) {
                        living.m_6469_(BeyonderUtil.genericSource(this, living), 120.0f);
                    }
                }
                BlackEntity blackEntity = new BlackEntity(this.m_9236_(), this, 0.0, 0.0, 0.0);
                float yaw = this.m_146908_();
                double yawRad = Math.toRadians(yaw);
                double xOffset = -Math.sin(yawRad) * 102;
                double zOffset = Math.cos(yawRad) * 102;
                blackEntity.m_6034_(
                        this.m_20185_() + xOffset,
                        this.m_20186_() - 10,
                        this.m_20189_() + zOffset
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
                this.m_9236_().m_7967_(blackEntity);
            }
        }
    }

    /**
     * This runs on the client and reads the synced animation id. Every case restates its clip and
     * loop type, so a server-side change shows up on the next frame.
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
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier setAttributes() {
        return Animal.m_21552_()
                .m_22268_(Attributes.f_22276_, 1600.0D)
                .m_22268_(Attributes.f_22281_, 40.0D)
                .m_22268_(Attributes.f_22277_, 300.0D)
                .m_22268_(Attributes.f_22284_, 20.0D)
                .m_22268_(Attributes.f_22285_, 12D)
                .m_22268_(Attributes.f_22283_, 5D)
                .m_22268_(Attributes.f_22279_, 0.09F)
                .m_22265_();
    }

    /**
     * Only entries with a positive count that resolve to an off-cooldown SimpleAbilityItem in the
     * lotm namespace are candidates. When none qualify, nothing happens. Each use lowers the
     * stored count by one.
     */
    private void useCopiedAbility() {
        CompoundTag copiedAbilities = this.getPersistentData().m_128469_("copiedAbilities");
        List<String> validKeys = new ArrayList<>();
        for (String key : copiedAbilities.m_128431_()) {
            int count = copiedAbilities.m_128451_(key);
            if (count <= 0) continue; // Skip if count is zero or negative
            ResourceLocation rl = new ResourceLocation("lotm", key);
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item instanceof SimpleAbilityItem && !SimpleAbilityItem.isOnCooldown(this, item)) {
                validKeys.add(key);
            }
        }
        if (validKeys.isEmpty()) {
            return;
        }
        String chosenKey = validKeys.get((int) BeyonderUtil.getPositiveRandomInRange(validKeys.size()));
        ResourceLocation rl = new ResourceLocation("lotm", chosenKey);
        Item item = ForgeRegistries.ITEMS.getValue(rl);
        if (item instanceof SimpleAbilityItem chosenAbility) {
            BeyonderUtil.useAbilityAsMob(this, chosenAbility);
            int currentCount = copiedAbilities.m_128451_(chosenKey);
            copiedAbilities.m_128405_(chosenKey, currentCount - 1);
        }
    }

    public static boolean checkWanderingSpawnRules(EntityType<? extends WanderingEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Only about 8% of spawn attempts go on to the space check. The block at the position and
        // the block above it must both be air.
        if (Math.random() > 0.08) {
            return false;
        }
        return level.m_8055_(pos).m_60795_() && level.m_8055_(pos.m_7494_()).m_60795_();
    }

    /**
     * This scans a sphere of the given radius, clipped to 20 blocks above and below and to Y of 0
     * or more. It looks for two air blocks standing on a non-air block with a solid face. With a
     * range of 300, that is about 601 × 41 × 601 block checks. Spots more than 200 away are
     * preferred, and a random one is chosen.
     */
    public boolean tryTeleportToSafeLocation(int range) {
        BlockPos entityPos = this.m_20183_();
        Level level = this.m_9236_();
        int entityY = entityPos.m_123342_();
        List<BlockPos> validPositions = new ArrayList<>();
        List<BlockPos> farPositions = new ArrayList<>();
        for (int x = -range; x <= range; x++) {
            for (int y = -20; y <= 20; y++) {
                for (int z = -range; z <= range; z++) {
                    double distanceSquared = x * x + y * y + z * z;
                    if (distanceSquared > range * range) continue;
                    BlockPos checkPos = entityPos.m_7918_(x, y, z);
                    if (checkPos.m_123342_() < 0) continue;
                    BlockPos groundPos = checkPos.m_7495_();
                    if (level.m_8055_(checkPos).m_60795_() && level.m_8055_(checkPos.m_7494_()).m_60795_() && !level.m_8055_(groundPos).m_60795_() && level.m_8055_(groundPos).m_60804_(level, groundPos)) {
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
            Collections.shuffle(positionsToUse);
            BlockPos targetPos = positionsToUse.get(0);
            // The target is centred on the block in X and Z, and the Y is the level of the feet.
            Vec3 targetVec = new Vec3(targetPos.m_123341_() + 0.5, targetPos.m_123342_(), targetPos.m_123343_() + 0.5);
            performTeleport(targetVec);
            return true;
        }
        return false;
    }

    public void performTeleport(Vec3 targetVec) {
        this.m_6021_(targetVec.f_82479_, targetVec.f_82480_, targetVec.f_82481_);
    }
}
