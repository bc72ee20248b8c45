/*
 * Runs a flying boss mob whose fighting happens on the server in tick. Each tick it advances a
 * synced animation, fires that animation's effects at fixed ticks-remaining values in
 * handleAnimationLogic, and rolls the next attack when a target exists and no attack is running.
 * Animation id, tick and playing flag live in synced entity data, so the GeckoLib predicate on
 * clients shows the animation the server chose. A nonzero MaxLife marks a timed clone: it expires,
 * shows no boss bar, drops no loot, spawns no clones and cannot target or be targeted by hunters.
 * A creator UUID in persistent data makes the hunter mirror that creator every tick.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.entity.SpatialCageEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.InvisibleHand;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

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

/**
 * All combat decisions run server-side inside tick; the client only reads the synced animation
 * fields to pick which GeckoLib clip to show.
 */
public class InterdimensionalHunterEntity extends LOTMob implements GeoEntity {
    /**
     * GeckoLib instance cache for this entity, handed out by getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Ordinal of the current HunterAnimation, read back through HunterAnimation.fromId so an
     * out-of-range value falls back to IDLE.
     */
    private static final EntityDataAccessor<Integer> CURRENT_ANIMATION = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks elapsed in the current animation. tick advances it once per server tick, before
     * handleAnimationLogic compares it with the enum's duration to get ticks remaining.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_TICK = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.INT);
    /**
     * Synced integer exposed through getAttackCooldown and setAttackCooldown and saved under
     * AttackCooldown.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.INT);
    /**
     * Synced integer exposed through getUseCopiedAbilityTimer and setUseCopiedAbilityTimer and
     * saved under UseCopiedAbilityTimer.
     */
    private static final EntityDataAccessor<Integer> USE_COPIED_ABILITY_TIMER = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.INT);
    /**
     * True only while a non-looping animation runs. tick reads it to decide whether a new attack
     * may be rolled and whether the idle or walk animation may be set.
     */
    private static final EntityDataAccessor<Boolean> IS_PLAYING_ANIMATION = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Lifetime in ticks. 0 marks the original hunter; any other value marks a timed clone, which
     * tick discards once tickCount reaches it. Clones made by STAFF_SLAM get 200, which is 10
     * seconds at 20 ticks per second.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(InterdimensionalHunterEntity.class, EntityDataSerializers.INT);
    /**
     * Returns a constant rather than an attribute value, so modifiers copied from a creator do not
     * change it.
     */
    public float getFlySpeed() {
        return 0.03f;
    }

    public InterdimensionalHunterEntity(EntityType<InterdimensionalHunterEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(CURRENT_ANIMATION, HunterAnimation.IDLE.ordinal());
        builder.define(ANIMATION_TICK, 0);
        builder.define(MAX_LIFE, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(USE_COPIED_ABILITY_TIMER, 0);
        builder.define(IS_PLAYING_ANIMATION, false);
    }
    /**
     * Each value's string is the GeckoLib animation key, and its duration is converted from
     * seconds to whole ticks. IDLE and WALK are the only looping values, and they never finish on
     * their own.
     */
    public enum HunterAnimation {
        IDLE("animation.interdimensional.idle", 2.0f, true),
        WALK("animation.interdimensional.walk", 2.0f, true),
        CAGE("animation.interdimensional.cage", 1.5f, false),
        STAFF_SLAM("animation.interdimensional.staffslam", 1.5f, false),
        SPEAR_STAB("animation.interdimensional.spearstab", 2.0f, false),
        SCRIBE("animation.interdimensional.scribe", 2.0f, false),
        EXTEND_HAND("animation.interdimensional.extendhand", 6.75f, false),
        AXE("animation.interdimensional.axe", 3.0f, false),
        CROSSBOW("animation.interdimensional.crossbow", 2.25f, false),
        SLASH("animation.interdimensional.slash", 2.125f, false),
        CHARGE("animation.interdimensional.charge", 2.0833f, false);
        private final String animationName;
        private final int durationTicks;
        private final boolean isLooping;

        HunterAnimation(String animationName, float durationSeconds, boolean isLooping) {
            this.animationName = animationName;
            // The cast truncates toward zero at 20 ticks per second. CHARGE's 2.0833 s gives
            // 41.666 and becomes 41, SLASH's 2.125 s gives 42, and EXTEND_HAND's 6.75 s gives 135.
            this.durationTicks = (int)(durationSeconds * 20);
            this.isLooping = isLooping;
        }

        public String getAnimationName() {return animationName;}
        public int getDurationTicks() {return durationTicks;}
        public boolean isLooping() {return isLooping;}
        /**
         * Maps a synced or saved ordinal back to a value. A negative or too-large id returns IDLE
         * instead of throwing, so a bad saved number still yields a valid animation.
         */
        public static HunterAnimation fromId(int id) {
            HunterAnimation[] animations = values();
            if (id >= 0 && id < animations.length) {
                return animations[id];
            }
            return IDLE;
        }
    }

    /**
     * Starts the animation unless that same animation is already running as a non-looping one, so
     * a repeated request for a running attack does not restart it. Looping values leave
     * IS_PLAYING_ANIMATION false, so they never block the attack roll in tick.
     */
    public void playAnimation(HunterAnimation animation) {
        if (!isPlayingAnimation() || getCurrentAnimation() != animation) {
            entityData.set(CURRENT_ANIMATION, animation.ordinal());
            entityData.set(ANIMATION_TICK, 0);
            entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
        }
    }

    /**
     * Performs the same writes as playAnimation without the check, so it restarts even the
     * animation that is already current. handleAnimationLogic uses it to chain EXTEND_HAND
     * straight into SPEAR_STAB or AXE.
     */
    public void forcePlayAnimation(HunterAnimation animation) {
        entityData.set(CURRENT_ANIMATION, animation.ordinal());
        entityData.set(ANIMATION_TICK, 0);
        entityData.set(IS_PLAYING_ANIMATION, !animation.isLooping());
    }

    /**
     * Starts the animation only when no non-looping animation is running; unlike playAnimation it
     * ignores which animation is current.
     */
    public void triggerAnimation(HunterAnimation animation) {
        if (!isPlayingAnimation()) {
            forcePlayAnimation(animation);
        }
    }

    public HunterAnimation getCurrentAnimation() {
        return HunterAnimation.fromId(entityData.get(CURRENT_ANIMATION));
    }
    public int getMaxLife() {return this.entityData.get(MAX_LIFE);}
    public void setMaxLife(int maxLife) {this.entityData.set(MAX_LIFE, maxLife);}
    public int getAnimationTick() {return entityData.get(ANIMATION_TICK);}
    public boolean isPlayingAnimation() {return entityData.get(IS_PLAYING_ANIMATION);}
    /**
     * True only when the given animation is current and flagged as a running non-looping one, so
     * it is always false for IDLE and WALK.
     */
    public boolean isPlayingAnimation(HunterAnimation animation) {return getCurrentAnimation() == animation && isPlayingAnimation();}
    /**
     * Fraction of the current animation elapsed, capped at 1; for CAGE (30 ticks) at tick 15 it is
     * 0.5. The zero check avoids division by zero, though every current value lasts at least 30
     * ticks.
     */
    public float getAnimationProgress() {
        HunterAnimation current = getCurrentAnimation();
        if (current.getDurationTicks() == 0) return 1.0f;
        return Math.min(1.0f, getAnimationTick() / (float)current.getDurationTicks());
    }
    /**
     * A looping animation never counts as finished. A non-looping one is finished once its tick
     * reaches its duration, and tick turns that into stopAnimation on the following tick.
     */
    public boolean isAnimationFinished() {
        HunterAnimation current = getCurrentAnimation();
        return !current.isLooping() && getAnimationTick() >= current.getDurationTicks();
    }
    /**
     * handleAnimationLogic times most effects off this count and never sees it below 0. For AXE
     * (60 ticks) at tick 47 it returns 13, the tick on which the axe strike fires.
     */
    public int getAnimationTicksRemaining() {
        HunterAnimation current = getCurrentAnimation();
        return Math.max(0, current.getDurationTicks() - getAnimationTick());
    }
    /**
     * Resets to IDLE with the playing flag cleared. Because tick calls this before its attack
     * roll, a finished attack is followed by a new roll in the same tick.
     */
    public void stopAnimation() {
        entityData.set(CURRENT_ANIMATION, HunterAnimation.IDLE.ordinal());
        entityData.set(ANIMATION_TICK, 0);
        entityData.set(IS_PLAYING_ANIMATION, false);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource damageSource) {
        return super.isInvulnerableTo(damageSource);
    }

    @Override
    public int getMentalStrength() {
        return 230;
    }

    /**
     * After a successful melee hit on a living target, BeyonderUtil paralyses it for 20, stuns it
     * for 5 and deals 3 mental damage, and electric sparks are scattered through its bounding box.
     * When super reports no hit, nothing extra happens.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean result = super.doHurtTarget(target);
        if (result && target instanceof LivingEntity livingEntity) {
            BeyonderUtil.applyParalysis(livingEntity, 20);
            float bbHeight = livingEntity.getBbHeight();
            float bbWidth = livingEntity.getBbWidth();
            // At least 15 particles, more for large targets. A player of width 0.6 and height 1.8
            // gives (0.6 + 1.8) * 3 = 7.2, so 15 are used.
            int particleCount = (int) Math.max(15.0f, (bbWidth + bbHeight) * 3);
            double targetX = livingEntity.getX();
            double targetY = livingEntity.getY();
            double targetZ = livingEntity.getZ();
            for (int i = 0; i < particleCount; i++) {
                // X and Z span the target's width around its centre; Y runs from its feet up to
                // its full height.
                double offsetX = (random.nextDouble() * 2.0 - 1.0) * (bbWidth / 2.0f);
                double offsetY = random.nextDouble() * bbHeight;
                double offsetZ = (random.nextDouble() * 2.0 - 1.0) * (bbWidth / 2.0f);
                if (livingEntity.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,targetX + offsetX,targetY + offsetY, targetZ + offsetZ,0,0.0,0.0,0.0,0.0);
                }
            }
            BeyonderUtil.applyStun(livingEntity, 5);
            BeyonderUtil.applyMentalDamage(this, livingEntity, 3.0f);
        }
        return result;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this,1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new TargetStrongestEntityGoal(this));
    }

    @Override
    public int getCurrentSequence() {
        return 2;
    }

    /**
     * Before the damage is applied, switches the target to the living attacker. This happens only
     * when a target is already set and the attacker is not another hunter, so one hunter hitting
     * another does not turn it against its attacker.
     */
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        if (pDamageSource.getEntity() instanceof LivingEntity living) {
            if (this.getTarget() != null && !(living instanceof InterdimensionalHunterEntity)) {
                this.setTarget(living);
            }
        }
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        // Pathway returned for every hunter, clones included.
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public boolean shouldUseAbilities() {
        return true;
    }

    /**
     * Builds a fresh list of eleven ability items on each call, so changes a caller makes do not
     * carry over to later calls.
     */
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
        abilityNames.add(ItemInit.DOOR_MIRAGE.get());
        abilityNames.add(ItemInit.BLINK.get());
        return abilityNames;
    }

    /**
     * Blue progress bar. Only the original hunter (MaxLife 0) adds viewers to it and refreshes its
     * progress each server tick.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(Component.translatable("entity.lotm.interdimensional_hunter"),BossEvent.BossBarColor.BLUE,BossEvent.BossBarOverlay.PROGRESS);

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        if (this.getMaxLife() == 0) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(@NotNull DamageSource cause) {
        super.die(cause);
        bossEvent.removeAllPlayers();
    }
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            LivingEntity currentTarget = this.getTarget();
            // Drops a target that has been removed, has died or is in another level, so later
            // steps never chase it.
            if (currentTarget != null && (currentTarget.isRemoved() || !currentTarget.isAlive() || currentTarget.level() != this.level())) {
                this.setTarget(null);
            }
            if (this.getMaxLife() == 0) {
                // For example, 600 of 1200 health shows a half-full bar.
                bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
            }
            // A clone with MaxLife 200 is discarded on the tick tickCount reaches 200. discard
            // skips the death path, so die and the loot code do not run.
            if (this.getMaxLife() != 0 && this.tickCount >= this.getMaxLife()) {
                this.discard();
            }
            // When persistent data names a creator, the hunter copies that creator's state every
            // tick, not just once: equipment, persistent data, attributes, scale, health, effects,
            // tags and flight. Nothing is copied while the UUID does not resolve to a living
            // entity.
            if (this.getPersistentData().contains("interdimensionalHunterCreator")) {
                UUID uuid = this.getPersistentData().getUUID("interdimensionalHunterCreator");
                LivingEntity creator = BeyonderUtil.getLivingEntityFromUUID(this.level(),uuid);
                if (creator != null) {
                    for (EquipmentSlot slot : EquipmentSlot.values()) {
                        this.setItemSlot(slot, creator.getItemBySlot(slot).copy());
                    }
                    CompoundTag playerData = creator.getPersistentData();
                    CompoundTag filteredData = new CompoundTag();
                    for (String key : playerData.getAllKeys()) {
                        // The MaxLife key is left out, so that entry is not carried over with the
                        // creator's other data. Null values are skipped before copy is called on
                        // them.
                        if (!key.equals("MaxLife") && playerData.get(key) != null) {
                            filteredData.put(key, playerData.get(key).copy());
                        }
                    }
                    CompoundTag cloneData = this.getPersistentData();
                    // merge overwrites matching keys and keeps any keys the hunter has that the
                    // creator lacks.
                    cloneData.merge(filteredData);
                    // Walks every registered attribute and skips those either side lacks.
                    // Modifiers that hasModifier already finds are not added again, which lets
                    // this loop repeat every tick.
                    for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                        AttributeInstance playerAttribute = creator.getAttribute(attribute);
                        AttributeInstance cloneAttribute = this.getAttribute(attribute);
                        if (playerAttribute != null && cloneAttribute != null) {
                            cloneAttribute.setBaseValue(playerAttribute.getBaseValue());
                            for (AttributeModifier modifier : playerAttribute.getModifiers()) {
                                if (!cloneAttribute.hasModifier(ModifierIds.of(modifier))) {
                                    cloneAttribute.addPermanentModifier(modifier);
                                }
                            }
                        }
                    }
                    BeyonderUtil.setScale(this, BeyonderUtil.getScale(creator));
                    // Runs after the attribute copy, so it replaces the copied base max health: a
                    // creator with 60 max health yields a base of 10. setHealth then copies the
                    // creator's current health, and vanilla caps it at the new maximum.
                    this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(creator.getMaxHealth() / 6.0f);
                    this.setHealth(creator.getHealth());
                    for (MobEffectInstance effect : creator.getActiveEffects()) {
                        // Wraps each effect in a new instance so the two entities do not share one
                        // object.
                        this.addEffect(new MobEffectInstance(effect));
                    }
                    Set<String> playerTags = creator.getTags();
                    for (String tag : playerTags) {
                        this.addTag(tag);
                    }
                    // Flight follows the creator: it starts with a speed scaled from this hunter's
                    // TELEPORTATION damage when the creator can fly, and is switched off
                    // otherwise.
                    if (BeyonderUtil.canFly(creator)) {
                        BeyonderUtil.startFlying(this,0.12f * BeyonderUtil.getDamage(this, ItemInit.TELEPORTATION.get()),5000);
                    }
                    else {
                        this.setIsFlying(false);
                    }
                }
            }
            // Looping animations wrap by modulo, so WALK at tick 39 goes to 0. A non-looping
            // animation counts up to its duration and is stopped one tick after reaching it.
            HunterAnimation currentAnimation = getCurrentAnimation();
            int animTick = getAnimationTick();
            if (currentAnimation.isLooping()) {
                entityData.set(ANIMATION_TICK, (animTick + 1) % currentAnimation.getDurationTicks());
            } else {
                if (animTick < currentAnimation.getDurationTicks()) {
                    entityData.set(ANIMATION_TICK, animTick + 1);
                } else if (isPlayingAnimation()) {
                    stopAnimation();
                }
            }
            // While in combat, the last attacker within 40 blocks becomes the target each tick,
            // replacing any target a goal chose.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.getLastAttacker();
                if (attacker != null && attacker.distanceTo(this) < 40 && attacker != this) {
                    this.setTarget(attacker);
                }
            }
            handleAnimationLogic();
            if(getTarget() != null)
            {
                // The hunter is turned to face its target every tick, even mid-animation.
                forceLookAtEntity(getTarget());
                if (!isPlayingAnimation())
                {
                    // Only the number of keys matters for choosing SCRIBE; useCopiedAbility later
                    // skips keys whose count has reached 0.
                    CompoundTag copiedAbilities = getPersistentData().getCompound("copiedAbilities");
                    int amountOfCopiedAbilities = 0;
                    for (String key : copiedAbilities.getAllKeys()) {amountOfCopiedAbilities++;}
                    LivingEntity target = getTarget();
                    int random = (int) BeyonderUtil.getPositiveRandomInRange(100);
                    // Both values are health percentages; CAGE is considered only when this
                    // hunter's is lower than the target's.
                    int health = BeyonderUtil.getPercentHealthInt(this);
                    int targetHealth = BeyonderUtil.getPercentHealthInt(target);
                    // One roll picks the next attack through ordered bands, and a band whose
                    // condition fails passes the roll on to later bands: CAGE, SPEAR_STAB,
                    // EXTEND_HAND, CROSSBOW, SLASH, STAFF_SLAM, AXE, SCRIBE, and otherwise CHARGE.
                    // For example, a roll of 35 against a target 10 blocks away is above
                    // EXTEND_HAND's 28 and not beyond CROSSBOW's 15 blocks, so SLASH plays.
                    if (random <= 8 && health < targetHealth && !SimpleAbilityItem.isOnCooldown(this, ItemInit.SPATIAL_CAGE.get())) {playAnimation(HunterAnimation.CAGE);}
                    else if (random <= 18 && target.distanceTo(this) < 30) {playAnimation(HunterAnimation.SPEAR_STAB);}
                    else if (random <= 28 && target.distanceTo(this) < 22 && !SimpleAbilityItem.isOnCooldown(this, ItemInit.INVISIBLEHAND.get())) {playAnimation(HunterAnimation.EXTEND_HAND);}
                    else if (random <= 40 && target.distanceTo(this) > 15) {playAnimation(HunterAnimation.CROSSBOW);}
                    else if (random <= 55) {playAnimation(HunterAnimation.SLASH);}
                    else if (random <= 62) {playAnimation(HunterAnimation.STAFF_SLAM);}
                    else if (random <= 70) {playAnimation(HunterAnimation.AXE);}
                    else if (random <= 88 && amountOfCopiedAbilities > 0) {playAnimation(HunterAnimation.SCRIBE);}
                    else {playAnimation(HunterAnimation.CHARGE);}
                }
            }
            // Every 300 ticks (15 seconds) the escape trick is used, whether or not there is a
            // target.
            if (tickCount % 300 == 0) {BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKESCAPETRICK.get());}
            // Every 60 ticks, while spirituality is below a third of its maximum, the ability
            // behind each set state flag is used again.
            if (tickCount % 60 == 0 && BeyonderUtil.getSpirituality(this) < (BeyonderUtil.getMaxSpirituality(this)/3)) {
                boolean blinkState = this.getPersistentData().getBoolean("doorBlinkState");
                boolean blinkAfterimage = this.getPersistentData().getBoolean("travelerAfterimage");
                boolean symblolization = this.getPersistentData().getBoolean("planeswalkerSymbolization");
                if (blinkState) {BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINK_STATE.get());}
                if (blinkAfterimage) {BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());}
                if (symblolization) {BeyonderUtil.useAbilityAsMob(this, ItemInit.SYMBOLIZATION.get());}
            }
            // Idle and walk are set only when no attack animation is running, so movement never
            // cuts an attack short.
            if (!isPlayingAnimation()) {
                updateMovementAnimation();
            }
        }
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        // Returns null, so this mob has no offspring.
        return null;
    }

    //animations
    private void updateMovementAnimation() {
        // A squared horizontal speed above 0.0001 (0.01 blocks per tick) counts as walking;
        // anything slower shows IDLE.
        if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            playAnimation(HunterAnimation.WALK);
        }
        else {
            playAnimation(HunterAnimation.IDLE);
        }
    }

    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = getTarget();
        // The width is cast to whole blocks, so a 0.6-wide player adds 0. The original hunter
        // keeps 30 blocks away, while clones and any hunter mid-SLASH close in to 5.
        int width = target == null ? 0 : (int) target.getBbWidth();
        if (getCurrentAnimation() == HunterAnimation.SLASH) return 5 + width;
        if (getMaxLife() != 0) return 5 + width;
        return 30 + width;
    }

    @Override
    protected boolean flyingWhenTargeting() {
        return true;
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

    public enum FacingDirection {NORTH, NORTHEAST, EAST, SOUTHEAST, SOUTH, SOUTHWEST, WEST, NORTHWEST}
    /**
     * Brings the yaw into [0, 360) and maps it to one of eight 45-degree sectors, with 0 as south
     * and 90 as west. Java's % keeps the sign, so a yaw of -100 stays -100, becomes 260 after the
     * correction, and gives EAST.
     */
    public FacingDirection getFacingDirection() {
        float yaw = (this.getYRot() % 360.0f);
        if (yaw < 0) {yaw += 360.0f;}
        if (yaw >= 337.5 || yaw < 22.5) {return FacingDirection.SOUTH;}
        else if (yaw >= 22.5 && yaw < 67.5) {return FacingDirection.SOUTHWEST;}
        else if (yaw >= 67.5 && yaw < 112.5) {return FacingDirection.WEST;}
        else if (yaw >= 112.5 && yaw < 157.5) {return FacingDirection.NORTHWEST;}
        else if (yaw >= 157.5 && yaw < 202.5) {return FacingDirection.NORTH;}
        else if (yaw >= 202.5 && yaw < 247.5) {return FacingDirection.NORTHEAST;}
        else if (yaw >= 247.5 && yaw < 292.5) {return FacingDirection.EAST;}
        else {return FacingDirection.SOUTHEAST;}
    }
    public boolean isFacing(FacingDirection direction) {
        return getFacingDirection() == direction;
    }
    public void setFacingDirection(FacingDirection direction) {
        // Uses the centre of each sector, so getFacingDirection returns the same direction right
        // after this call.
        float yaw = switch (direction) {
            case NORTH -> 180.0f;
            case NORTHEAST -> 225.0f;
            case EAST -> 270.0f;
            case SOUTHEAST -> 315.0f;
            case SOUTH -> 0.0f;
            case SOUTHWEST -> 45.0f;
            case WEST -> 90.0f;
            case NORTHWEST -> 135.0f;
        };
        this.setYRot(yaw);
    }

    public double getMeleeAttackRangeSqr(LivingEntity pEntity) {
        // A constant 9 is a squared distance, giving a 3-block reach for any target.
        return 9;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity pEntity) {
        // Compares squared distances, so no square root is taken; a target within 3 blocks is in
        // range.
        return this.distanceToSqr(pEntity.getX(), pEntity.getY(), pEntity.getZ()) <= this.getMeleeAttackRangeSqr(pEntity);
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.INTERDIMENSIONAL_HUNTER_BRAIN.get();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, DamageSource source, boolean recentlyHit) {
        int looting = source.getEntity() instanceof LivingEntity lootingEntity
                ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING)
                : 0;
        if (this.getMaxLife() != 0 || BeyonderUtil.isCopy(this)) {
            return;
        }
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        this.spawnAtLocation(this.getCustomDrop());
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public void addAdditionalSaveData(CompoundTag compound) {
        // Saves every synced field, so a reload keeps the running animation, its tick and the
        // clone lifetime.
        super.addAdditionalSaveData(compound);
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("UseCopiedAbilityTimer", getUseCopiedAbilityTimer());
        compound.putInt("CurrentAnimation", getCurrentAnimation().ordinal());
        compound.putInt("AnimationTick", getAnimationTick());
        compound.putBoolean("IsPlayingAnimation", isPlayingAnimation());
        compound.putInt("MaxLife", getMaxLife());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag compound) {
        // Reads the same keys back; missing keys read as 0 or false, which means IDLE and an
        // original hunter. The animation ordinal is stored as read and only range-checked later by
        // fromId.
        super.readAdditionalSaveData(compound);
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setUseCopiedAbilityTimer(compound.getInt("UseCopiedAbilityTimer"));
        entityData.set(CURRENT_ANIMATION, compound.getInt("CurrentAnimation"));
        entityData.set(ANIMATION_TICK, compound.getInt("AnimationTick"));
        entityData.set(IS_PLAYING_ANIMATION, compound.getBoolean("IsPlayingAnimation"));
        setMaxLife(compound.getInt("MaxLife"));
    }

    /**
     * The GeckoLib controller calls this to pick the clip matching the synced CURRENT_ANIMATION.
     * WALK and the default IDLE loop, attacks play once, and EXTEND_HAND runs at one-third speed.
     * Every branch returns CONTINUE, so the controller never stops.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        HunterAnimation current = getCurrentAnimation();
        return switch (current) {
            case WALK -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.walk", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
            case CAGE -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.cage", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case STAFF_SLAM -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.staffslam", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case SPEAR_STAB -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.spearstab", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case SCRIBE -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.scribe", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case EXTEND_HAND -> {
                animationState.getController().setAnimationSpeed(.33f);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.extendhand", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case AXE -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.axe", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case CROSSBOW -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.crossbow", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case SLASH -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.slash", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            case CHARGE -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.charge", Animation.LoopType.PLAY_ONCE));
                yield PlayState.CONTINUE;
            }
            // IDLE lands here, as would any value without its own case.
            default -> {
                animationState.getController().setAnimationSpeed(1.0);
                animationState.getController().setAnimation(RawAnimation.begin().then("animation.interdimensional.idle", Animation.LoopType.LOOP));
                yield PlayState.CONTINUE;
            }
        };
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A single controller with a 0-tick transition, so clips switch without blending.
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Base attributes for the entity type; a hunter bound to a creator overwrites these base
     * values in tick.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1200)
                .add(Attributes.ATTACK_DAMAGE, 40)
                .add(Attributes.FOLLOW_RANGE, 500)
                .add(Attributes.ARMOR, 15)
                .add(Attributes.ARMOR_TOUGHNESS, 10)
                .add(Attributes.ATTACK_SPEED, 5)
                .add(Attributes.MOVEMENT_SPEED, 0.12f)
                .build();
    }
    /**
     * Keeps copied-ability keys whose count is above 0 and whose lotm item is an off-cooldown
     * SimpleAbilityItem, uses one at random and spends one charge. An unknown key resolves to the
     * registry default item, which fails the SimpleAbilityItem check. getCompound returns the
     * stored tag when present, so the decrement lands in persistent data.
     */
    private void useCopiedAbility() {
        CompoundTag copiedAbilities = this.getPersistentData().getCompound("copiedAbilities");
        List<String> validKeys = new ArrayList<>();
        for (String key : copiedAbilities.getAllKeys()) {
            int count = copiedAbilities.getInt(key);
            if (count > 0) {
                ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", key);
                Item item = BuiltInRegistries.ITEM.get(rl);
                if (item instanceof SimpleAbilityItem && !SimpleAbilityItem.isOnCooldown(this, item)) {
                    validKeys.add(key);
                }
            }
        }
        if (!validKeys.isEmpty()) {
            // The index comes from getPositiveRandomInRange with the list size as its range.
            String chosenKey = validKeys.get((int) BeyonderUtil.getPositiveRandomInRange(validKeys.size()));
            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", chosenKey);
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof SimpleAbilityItem chosenAbility) {
                BeyonderUtil.useAbilityAsMob(this, chosenAbility);
                int currentCount = copiedAbilities.getInt(chosenKey);
                copiedAbilities.putInt(chosenKey, currentCount - 1);
            }
        }
    }

    /**
     * tick calls this once per server tick, after advancing the animation tick; each branch fires
     * at fixed ticks-remaining values. isClone marks a timed copy, which skips the branches that
     * spawn more clones or grant CHARGE's finishing ability.
     */
    public void handleAnimationLogic() {
        HunterAnimation currentAnimation = getCurrentAnimation();
        int ticksLeft = getAnimationTicksRemaining();
        BlockPos pos;
        boolean isClone = getMaxLife() != 0;
        // CAGE lasts 30 ticks, so 14 left means the cage is cast on tick 16.
        if (currentAnimation == HunterAnimation.CAGE && ticksLeft == 14) {BeyonderUtil.useAbilityAsMob(this, ItemInit.SPATIAL_CAGE.get());}
        if (currentAnimation == HunterAnimation.CHARGE) {
            // Adds getMaxLife() * 0.002 health per tick of CHARGE. A 200-tick clone gains 0.4 a
            // tick, about 16 over the 41-tick charge; the original hunter, whose MaxLife is 0,
            // gains nothing here.
            setHealth((float) (this.getHealth() + (this.getMaxLife() * 0.002)));
            BeyonderUtil.applyAwe(this, 2);
            // On the last tick of CHARGE, an original hunter gets one state ability that is
            // neither active nor on cooldown, chosen by a single roll.
            if (ticksLeft == 1 && !isClone) {
                boolean cooldownBlinkState = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINK_STATE.get());
                boolean cooldownBlinkAfterimage = SimpleAbilityItem.isOnCooldown(this, ItemInit.BLINKAFTERIMAGE.get());
                boolean cooldownSymbolization = SimpleAbilityItem.isOnCooldown(this, ItemInit.SYMBOLIZATION.get());

                boolean blinkState = this.getPersistentData().getBoolean("doorBlinkState");
                boolean blinkAfterimage = this.getPersistentData().getBoolean("travelerAfterimage");
                boolean symbolization = this.getPersistentData().getBoolean("planeswalkerSymbolization");
                int random = (int) BeyonderUtil.getPositiveRandomInRange(100);
                // The roll falls through the bands: 40 or below tries symbolization, up to 75
                // blink state, up to 100 afterimage. So a roll of 30 with symbolization already
                // active tries blink state. If every remaining band fails, the hunter heals 250
                // instead.
                if (random <= 40 && !symbolization && !cooldownSymbolization) { BeyonderUtil.useAbilityAsMob(this, ItemInit.SYMBOLIZATION.get()); }
                else if (random <= 75 && !blinkState && !cooldownBlinkState) { BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINK_STATE.get()); }
                else if (random <= 100 && !blinkAfterimage && !cooldownBlinkAfterimage) { BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get()); }
                else {this.setHealth(this.getHealth() + 250f);}
            }
        }
        // SPEAR_STAB lasts 40 ticks. For its first 20 ticks (ticksLeft 39 down to 20) explosions
        // burst at random offsets around the hunter, with sound.
        if (currentAnimation == HunterAnimation.SPEAR_STAB) {
            if (ticksLeft >= 20) {
                BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.EXPLOSION, this.getX() + BeyonderUtil.getRandomInRange(5), this.getY() + BeyonderUtil.getRandomInRange(5), this.getZ() + BeyonderUtil.getRandomInRange(5));
                level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0F, BeyonderUtil.getRandomInRange(2));
            }
            // At 15 left, one explosion is centred on the hunter itself.
            if (ticksLeft == 15) {
                BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.EXPLOSION, this.getX(), this.getY(), this.getZ());
                level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 4.0F, -3);
            }
            // For six ticks (ticksLeft 15 to 10) the point 48 blocks along the look direction is
            // hit. 26 explosion particles scatter around it (i runs 0 to 25), and
            // destroyBlocksInSphereNotHittingOwner is called there.
            if (ticksLeft <= 15 && ticksLeft >= 10) {
                BeyonderUtil.applyAwe(this, 1);
                Vec3 looKVec = this.getLookAngle().scale(48);
                pos = new BlockPos((int)(this.getX() + looKVec.x()), (int)(this.getY() + looKVec.y()), (int)(this.getZ() + looKVec.z()));
                for (int i = 0; i <= 25; i++) {
                    int randomX = (int) BeyonderUtil.getRandomInRange(25);
                    int randomY = (int) BeyonderUtil.getRandomInRange(25);
                    int randomZ = (int) BeyonderUtil.getRandomInRange(25);
                    BlockPos newPos = new BlockPos(pos.getX() + randomX, pos.getY() + randomY, pos.getZ() + randomZ);
                    BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.EXPLOSION, newPos.getX(), newPos.getY(), newPos.getZ());
                }
                BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, pos, 40, 150);
            }
        }
        if (currentAnimation == HunterAnimation.SCRIBE) {
            if (ticksLeft == 5) {useCopiedAbility();}
        }
        if (currentAnimation == HunterAnimation.EXTEND_HAND) {
            // EXTEND_HAND lasts 135 ticks. At 120 left (15 ticks in) the target is grabbed for
            // 100, and on the last tick a coin flip chains into SPEAR_STAB or AXE through
            // forcePlayAnimation.
            if (ticksLeft == 120 && this.getTarget() != null) {InvisibleHand.grabEntity(this, this.getTarget(), 100);}
            if (ticksLeft == 1) {
                if (Math.random() > 0.5d) {forcePlayAnimation(HunterAnimation.SPEAR_STAB);}
                else {forcePlayAnimation(HunterAnimation.AXE);}
            }
        }
        // STAFF_SLAM lasts 30 ticks, and all of its effects fire at 10 left.
        if (currentAnimation == HunterAnimation.STAFF_SLAM) {
            LivingEntity target = this.getTarget();
            if (ticksLeft == 10) {
                // Non-allies within 80 blocks are sealed, except protected corpses and hunters.
                // Copies are always sealed, each costing this hunter 100 spirituality. Others are
                // sealed only above sequence 4 and only if they are not the current target.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 80)) {
                    if (
                        BeyonderUtil.isProtectedCorpse(living) ||
                        living instanceof InterdimensionalHunterEntity
                    ) {
                        continue;
                    }
                    if (BeyonderUtil.isCopy(living)) {
                        this.setSpirituality(this.getSpirituality() - 100);
                        SpatialCageEntity.setSealed(living, this, BeyonderUtil.getSequence(this)-1, (int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_CAGE.get()));
                        continue;
                    }
                    if (BeyonderUtil.getSequence(living) > 4 && target != living) {
                        SpatialCageEntity.setSealed(living, this, BeyonderUtil.getSequence(this)-1, (int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_CAGE.get()));
                    }
                }
            }
            // Clones skip this branch, so they never make clones of their own.
            if (!isClone) {
                double random = Math.random();
                if (ticksLeft == 10) {
                    // With a target within 40 blocks, a 25 percent chance uses EXILE; otherwise
                    // three clones are made (i runs 0, 1, 2).
                    if (this.getTarget() != null && this.distanceTo(this.getTarget()) <= 40 && random <= 0.25) {BeyonderUtil.useAbilityAsMob(this, ItemInit.EXILE.get());}
                    else {
                        for (int i = 0; i <= 2; i++) {
                            // Each clone copies this hunter the way tick copies a creator. It then
                            // gets MaxLife 200, this hunter as owner, alliance with it and its
                            // allies, and a madeFromTeleportation flag. It is added to the world
                            // 20 blocks above.
                            InterdimensionalHunterEntity interdimensionalHunterEntity = new InterdimensionalHunterEntity(EntityInit.INTERDIMENSIONAL_HUNTER.get(), this.level());
                            if (this.getTarget() != null) {interdimensionalHunterEntity.setTarget(this.getTarget());}
                            interdimensionalHunterEntity.teleportTo(this.getX(), this.getY() + 20, this.getZ());
                            for (EquipmentSlot slot : EquipmentSlot.values()) {
                                interdimensionalHunterEntity.setItemSlot(slot, this.getItemBySlot(slot).copy());
                            }
                            CompoundTag playerData = this.getPersistentData();
                            CompoundTag filteredData = new CompoundTag();
                            for (String key : playerData.getAllKeys()) {
                                if (!key.equals("MaxLife") && playerData.get(key) != null) {
                                    filteredData.put(key, playerData.get(key).copy());
                                }
                            }
                            BeyonderUtil.forceAlly(this, interdimensionalHunterEntity);
                            CompoundTag cloneData = interdimensionalHunterEntity.getPersistentData();
                            cloneData.merge(filteredData);
                            for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                                AttributeInstance playerAttribute = this.getAttribute(attribute);
                                AttributeInstance cloneAttribute = interdimensionalHunterEntity.getAttribute(attribute);
                                if (playerAttribute != null && cloneAttribute != null) {
                                    cloneAttribute.setBaseValue(playerAttribute.getBaseValue());
                                    for (AttributeModifier modifier : playerAttribute.getModifiers()) {
                                        if (!cloneAttribute.hasModifier(ModifierIds.of(modifier))) {
                                            cloneAttribute.addPermanentModifier(modifier);
                                        }
                                    }
                                }
                            }
                            BeyonderUtil.setScale(interdimensionalHunterEntity, BeyonderUtil.getScale(this));
                            // The clone's base max health is a sixth of this hunter's, so 1200
                            // gives 200. Its health is then set to this hunter's current health,
                            // which vanilla caps at that maximum.
                            interdimensionalHunterEntity.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.getMaxHealth() / 6.0f);
                            interdimensionalHunterEntity.setHealth(this.getHealth());
                            for (MobEffectInstance effect : this.getActiveEffects()) {
                                interdimensionalHunterEntity.addEffect(new MobEffectInstance(effect));
                            }
                            Set<String> playerTags = this.getTags();
                            for (String tag : playerTags) {
                                interdimensionalHunterEntity.addTag(tag);
                            }
                            if (BeyonderUtil.canFly(this)) {
                                BeyonderUtil.startFlying(interdimensionalHunterEntity,0.12f * BeyonderUtil.getDamage(this, ItemInit.TELEPORTATION.get()),5000);
                            }
                            interdimensionalHunterEntity.setMaxLife(200);
                            interdimensionalHunterEntity.setOwner(this);
                            BeyonderUtil.forceAlly(this, interdimensionalHunterEntity);
                            for (LivingEntity ally : BeyonderUtil.getAllies(this)) {BeyonderUtil.forceAlly(ally, interdimensionalHunterEntity);}
                            interdimensionalHunterEntity.getPersistentData().putBoolean("madeFromTeleportation",true);
                            level().addFreshEntity(interdimensionalHunterEntity);
                        }
                    }
                }
            }
        }
        // CROSSBOW lasts 45 ticks: awe at 15 left, then a space tear is launched at 9 left.
        if (currentAnimation == HunterAnimation.CROSSBOW) {
            if (ticksLeft == 15) {BeyonderUtil.applyAwe(this, 15);}
            if (ticksLeft == 9) {
                SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), this.level());
                rift.setOwner(this);
                // The tear spawns 4 blocks ahead and 5 above. Its velocity is half of the 4-block
                // look vector, so it moves 2 blocks per tick. hurtMarked makes the server send
                // that velocity to clients.
                Vec3 lookVec = this.getLookAngle().scale(4.0);
                rift.teleportTo(this.getX() + lookVec.x, this.getY() + 5.0 + lookVec.y, this.getZ() + lookVec.z);
                if (this.getMaxLife() == 0) {
                    BeyonderUtil.setScale(rift, 3.5f);
                }
                else {
                    BeyonderUtil.setScale(rift, 2.5f);
                }
                rift.setDestroyBlocks(BeyonderUtil.getDestruction(this));
                rift.setDeltaMovement(lookVec.scale(0.5));
                rift.hurtMarked = true;
                // The cast binds before the division, so integer division applies: a
                // SPATIAL_TEARING damage of 50.7 becomes 50, giving a life of 12.
                rift.setMaxLife((int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_TEARING.get()) / 4);
                level().addFreshEntity(rift);
            }
        }
        // AXE lasts 60 ticks: awe at 20 left, the strike at 13 left.
        if (currentAnimation == HunterAnimation.AXE) {
            if (ticksLeft == 20) {BeyonderUtil.applyAwe(this, 10);}
            if (ticksLeft == 13) {executeAxeAttack();}
        }
        // SLASH lasts 42 ticks. During ticks 1 to 30 the hunter snaps onto the target's position
        // each tick. With no target it turns toward each living entity within 20 blocks in turn,
        // ending up facing the last one listed.
        if (currentAnimation == HunterAnimation.SLASH) {
            if (this.getAnimationTick() >= 1 && this.getAnimationTick() <= 30) {
                if (this.getTarget() != null) {
                    this.moveTo(this.getTarget().getX(), this.getTarget().getY(), this.getTarget().getZ());
                }
                if (this.getTarget() == null) {
                    for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 20)) {
                        if (BeyonderUtil.isProtectedCorpse(living)) {
                            continue;
                        }
                        this.forceLookAtEntity(living);
                    }
                }
            }
            // At 12 left, which is tick 30 and the last tick of the snap window, a cone
            // BlackEntity spawns 3 blocks up and every eligible entity is hit at once.
            if (ticksLeft == 12) {
                BlackEntity blackEntity = new BlackEntity(level(), this, 0, 0, 0);
                blackEntity.setPos(this.getX(), this.getY() + 3, this.getZ());
                blackEntity.setWidth(70f);
                blackEntity.setHeight(1f);
                blackEntity.setLength(100f);
                blackEntity.setCone();
                float yaw = this.getYRot();
                blackEntity.setCustomYaw(yaw + 315f);
                blackEntity.setSpace(true);
                level().addFreshEntity(blackEntity);
                // A box 160 blocks wide and 16 high centred on the hunter; isLookingAt then
                // narrows it to entities within 120 of the look direction.
                AABB aabb = new AABB(
                        this.getX() + 80, this.getY() + 8, this.getZ() + 80,
                        this.getX() - 80, this.getY() - 8, this.getZ() - 80
                );
                List<LivingEntity> nearbyEntities = BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, aabb);
                // Hunters, allies and protected corpses are spared; players take 100 and other
                // entities take 200.
                for (LivingEntity entity : nearbyEntities) {
                    if (!(entity instanceof InterdimensionalHunterEntity)
                            && !BeyonderUtil.areAllies(entity, this)
                            && !BeyonderUtil.isProtectedCorpse(entity)
                            && BeyonderUtil.isLookingAt(this, entity, 120)) {
                        if (entity instanceof Player) {
                            entity.hurt(BeyonderUtil.genericSource(this, entity), 100f);
                        } else {
                            entity.hurt(BeyonderUtil.genericSource(this, entity), 200f);
                        }
                        if (level() instanceof ServerLevel serverLevel) {
                            serverLevel.sendParticles(ParticleTypes.SWEEP_ATTACK,entity.getX(),entity.getY() + (entity.getBbHeight() / 2f),
                                    entity.getZ(),5,0.3,0.3,0.3,0.0);
                        }
                    }
                }
            }
        }
    }

    private void executeAxeAttack() {
        // Spawns a damaging cube BlackEntity that deals 120 and is owned by the hunter. It sits 20
        // blocks out along the horizontal part of the look vector and 10 blocks below. A null
        // player in playSound lets everyone nearby hear both sounds.
        BlackEntity blackEntity = new BlackEntity(level(), this, 0, 0, 0);
        Vec3 lookVec = this.getLookAngle().scale(20);
        blackEntity.setPos(this.getX() + lookVec.x, this.getY() - 10, this.getZ() + lookVec.z);
        blackEntity.setWidth(50f);
        blackEntity.setHeight(120f);
        blackEntity.setLength(20f);
        blackEntity.setCube();
        blackEntity.setSpace(true);
        float yaw = this.getYRot();
        blackEntity.setCustomYaw(yaw);
        blackEntity.setCustomPitch(20f);
        blackEntity.setShouldDamge(true);
        blackEntity.setDamage(120f);
        blackEntity.setEffectChoice(1);
        blackEntity.setOwner(this);
        level().addFreshEntity(blackEntity);
        AABB slashBounds = new AABB(this.getX() - 20, this.getY() - 70, this.getZ() - 20, this.getX() + 20, this.getY() + 10, this.getZ() + 20);
        BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, slashBounds, entity -> !(entity instanceof InterdimensionalHunterEntity) && entity.isAlive());
        level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.HOSTILE, 2.0F, 0.5F);
        level().playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.WITHER_SHOOT, SoundSource.HOSTILE, 1.5F, 0.8F);
    }

    /**
     * Checks run in order: no spawns in flat worlds, then a 2 percent random pass, then a valid
     * spawn block below and air at the body position and the block above it.
     */
    public static boolean checkHunterSpawnRules(EntityType<? extends InterdimensionalHunterEntity> entityType,ServerLevelAccessor level, MobSpawnType spawnType,BlockPos pos, RandomSource random) {
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }

        double mathRandom = Math.random();
        if (mathRandom > 0.02d) {
            return false;
        }

        if (!level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), entityType)) {
            return false;
        }

        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        if (pTarget instanceof InterdimensionalHunterEntity interdimensionalHunterEntity && (interdimensionalHunterEntity.getMaxLife() != 0 || this.getMaxLife() != 0)) {return;}
        if (BeyonderUtil.isProtectedCorpse(pTarget)) {return;}
        super.setTarget(pTarget);
    }

    /**
     * Targets the living entity with the lowest sequence in a 100-block cube, once every
     * SCAN_INTERVAL ticks, and draws a red particle line to it. It relies on Goal's default
     * canContinueToUse, which repeats canUse; that is false once start moves nextScanTick forward,
     * so each run lasts one tick.
     */
    private static class TargetStrongestEntityGoal extends Goal {
        private final InterdimensionalHunterEntity hunter;
        private static final int SCAN_INTERVAL = 20 * 120; // Every 2 minutes
        /**
         * Starts one interval ahead, so the first scan comes once tickCount reaches 2400.
         */
        private int nextScanTick = SCAN_INTERVAL;

        public TargetStrongestEntityGoal(InterdimensionalHunterEntity hunter) {
            this.hunter = hunter;
        }

        @Override
        public boolean canUse() {return hunter.tickCount >= nextScanTick;}

        @Override
        public void start() {
            // Reschedules before scanning, which makes canUse false right after start.
            nextScanTick = hunter.tickCount + SCAN_INTERVAL;
            scanForStrongestEntity();
        }

        private void scanForStrongestEntity() {
            AABB searchBox = new AABB(
                    hunter.getX() - 50, hunter.getY() - 50, hunter.getZ() - 50,
                    hunter.getX() + 50, hunter.getY() + 50, hunter.getZ() + 50
            );
            List<LivingEntity> nearbyEntities = BeyonderUtil.getEntitiesInArea(
                    hunter, LivingEntity.class, searchBox,
                    entity -> entity != hunter && entity.isAlive()
            );
            // Only sequences strictly below 9 qualify, and ties keep the first entity found:
            // sequences 7, 5 and 5 select the first 5. With no qualifying entity, the current
            // target is left as it is.
            LivingEntity strongestEntity = null;
            int lowestSequence = 9; // Higher sequence = weaker
            for (LivingEntity entity : nearbyEntities) {
                int sequence = BeyonderUtil.getSequence(entity);
                if (sequence < lowestSequence) {
                    lowestSequence = sequence;
                    strongestEntity = entity;
                }
            }
            if (strongestEntity != null) {
                hunter.setTarget(strongestEntity);
                drawParticleLineToTarget(strongestEntity);
            }
        }

        /**
         * Runs only on the server; the line goes from the hunter's mid-height to the target's
         * mid-height.
         */
        private void drawParticleLineToTarget(LivingEntity target) {
            if (!(hunter.level() instanceof ServerLevel serverLevel)) {
                return;
            }
            Vec3 start = new Vec3(
                    hunter.getX(),
                    hunter.getY() + hunter.getBbHeight() / 2,
                    hunter.getZ()
            );
            Vec3 end = new Vec3(
                    target.getX(),
                    target.getY() + target.getBbHeight() / 2,
                    target.getZ()
            );
            Vec3 direction = end.subtract(start);
            double distance = direction.length();
            Vec3 step = direction.normalize().scale(0.5); // Particle spacing
            // The count is truncated, so a 10-block gap gives 20 particles at 0, 0.5 up to 9.5
            // blocks, and a gap under 0.5 gives none.
            int particleCount = (int) (distance / 0.5);
            Vector3f redColor = new Vector3f(1.0f, 0.0f, 0.0f); // Red color
            for (int i = 0; i < particleCount; i++) {
                Vec3 particlePos = start.add(step.scale(i));
                serverLevel.sendParticles(
                        new DustParticleOptions(redColor, 1.0f),
                        particlePos.x, particlePos.y, particlePos.z,
                        1, 0, 0, 0, 0
                );
            }
        }
    }
}
