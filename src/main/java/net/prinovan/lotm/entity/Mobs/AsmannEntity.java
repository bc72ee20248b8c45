/*
 * Runs a boss-like mob of the Apprentice pathway at sequence 6. On the server, each tick counts
 * down a set of synced timers. While a target is held, every 80 ticks it winds up one ability
 * chosen by a random roll, and that ability takes effect when its timer reaches 1. Melee hits add
 * paralysis, sparks and mental damage. Animation state and a translucency flag go through synced
 * entity data to the client, where a GeckoLib predicate picks the jump or idle loop. All timers
 * and flags are saved to and restored from NBT, and a static spawn check limits spawning to dark,
 * non-flat overworld spots.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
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
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickFreezing;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
import net.prinovan.lotm.item.BeyonderAbilities.Monster.PsycheStorm;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Awe;
import net.prinovan.lotm.item.BeyonderAbilities.Spectator.Frenzy;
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

public class AsmannEntity extends LOTMob implements GeoEntity{
    /**
     * The single cache handed to GeckoLib through getAnimatableInstanceCache; it holds the
     * animation state for this entity.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Ticks left before tick may pick the next ability; each pick resets it to 80.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> SHOULD_BE_TRANSLUSCENT = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds an AsmannAnimationState id rather than the enum, so clients can read it in the
     * animation predicate.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    /**
     * Each ability timer is set to 40 on a pick and counts down one per server tick. Its ability
     * fires on the tick its value is read as 1, which is 40 ticks after the pick.
     */
    private static final EntityDataAccessor<Integer> TRICK_FREEZE_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_BURN_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_WIND_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_FOG_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> FRENZY_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> PSYCHE_STORM_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> AWE_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> USE_COPIED_ABILITY_TIMER = SynchedEntityData.defineId(AsmannEntity.class, EntityDataSerializers.INT);


    /**
     * Ids are what synced data and NBT store; fromId maps any unknown id back to IDLE, so a saved
     * value of 5 loads as IDLE.
     */
    public enum AsmannAnimationState {
        IDLE(0),
        JUMP(1);

        private final int id;

        AsmannAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static AsmannAnimationState fromId(int id) {
            for (AsmannAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE;
        }
    }

    public AsmannEntity(EntityType<AsmannEntity> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder pBuilder) {
        super.defineSynchedData(pBuilder);
        pBuilder.define(ATTACK_COOLDOWN, 0);
        pBuilder.define(SHOULD_BE_TRANSLUSCENT, false);
        pBuilder.define(ANIMATION_STATE, AsmannAnimationState.IDLE.getId());
        pBuilder.define(TRICK_FREEZE_TIMER, 0);
        pBuilder.define(TRICK_BURN_TIMER, 0);
        pBuilder.define(TRICK_WIND_TIMER, 0);
        pBuilder.define(TRICK_FOG_TIMER, 0);
        pBuilder.define(FRENZY_TIMER, 0);
        pBuilder.define(PSYCHE_STORM_TIMER, 0);
        pBuilder.define(AWE_TIMER, 0);
        pBuilder.define(USE_COPIED_ABILITY_TIMER, 0);
    }

    @Override
    public boolean isInvulnerableTo(DamageSource pDamageSource) {
        return super.isInvulnerableTo(pDamageSource);
    }

    @Override
    public int getMentalStrength() {
        return 105;
    }

    @Override
    public boolean doHurtTarget(Entity pEntity) {
        boolean result = super.doHurtTarget(pEntity);
        if (result && pEntity instanceof LivingEntity target) {
            BeyonderUtil.applyParalysis(target, 20);
            float entityHeight = target.getBbHeight();
            float entityWidth = target.getBbWidth();
            // Example: a 0.6-wide, 1.8-tall target gives (0.6 + 1.8) * 3 = 7.2, so the floor of 15
            // applies; a 4 by 4 box gives 24 sparks.
            int particleCount = (int) Math.max(15, (entityWidth + entityHeight) * 3);
            double x = target.getX();
            double y = target.getY();
            double z = target.getZ();
            for (int i = 0; i < particleCount; i++) {
                // Offsets keep each spark inside the bounding box, within half the width on both
                // horizontal axes and from the feet up to the full height.
                double xOffset = (random.nextDouble() * 2 - 1) * (entityWidth / 2);
                double yOffset = random.nextDouble() * entityHeight;
                double zOffset = (random.nextDouble() * 2 - 1) * (entityWidth / 2);
                if (target.level() instanceof ServerLevel serverLevel) {
                    // With a count of 0, each call places a single spark exactly at the offset
                    // point.
                    serverLevel.sendParticles(
                        ParticleTypes.ELECTRIC_SPARK,
                        x + xOffset,
                        y + yOffset,
                        z + zOffset,
                        0,   // count - used for spread in other particles  
                        0.0, // xDist - used for right-left speed for other particles
                        0.0,   // yDist - used for down-up speed for other particles
                        0.0, // zDist - used for forward-back speed for other particles
                        0.0    // speed - used for multiplier for other particles
                    );
                }
            }
            BeyonderUtil.applyMentalDamage(this, target, 2f);
        }
        return result;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
    }

    @Override
    public int getCurrentSequence() {
        return 6;
    }

    @Override
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        if (pDamageSource.getEntity() instanceof LivingEntity livingEntity) {
            if (this.getTarget() != null && livingEntity != this) {
                this.setTarget(livingEntity);
            }
        }
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        if (target == null) {
            setShouldBeTransluscent(true);
        } else {
            setShouldBeTransluscent(false);
        }
        // While a target is held, new targets closer than 10 blocks are ignored and the previous
        // target is kept. The retargeting in tick and actuallyHurt goes through here, so it cannot
        // switch to a nearby attacker.
        if (target != null && this.getTarget() != null && target.distanceTo(this) < 10f) {
            return;
        }
        super.setTarget(target);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // While in combat, tries to retarget to the last attacker if it is within 40 blocks. The
        // call passes through setTarget, which may keep the current target.
        if (BeyonderUtil.inCombat(this)) {
            LivingEntity lastAttacker = this.getLastAttacker();
            if (lastAttacker != null && lastAttacker.distanceTo(this) < 40f && lastAttacker != this) {
                this.setTarget(lastAttacker);
            }
        }
        // These local copies are read before the decrements below, and the fire checks further
        // down test them. So a timer read as 1 is set to 0 and fires on the same tick, while a
        // timer just set to 40 by the pick cannot fire yet.
        int attackCooldown = getAttackCooldown();
        int trickFreezeTimer = getTrickFreezeTimer();
        int trickBurnTimer = getTrickBurnTimer();
        int trickWindTimer = getTrickWindTimer();
        int trickFogTimer = getTrickFogTimer();
        int frenzyTimer = getFrenzyTimer();
        int psycheStormTimer = getPsycheStormTimer();
        int aweTimer = getAweTimer();
        int useCopiedAbilityTimer = getUseCopiedAbilityTimer();

        if (attackCooldown >= 1) {
            setAttackCooldown(attackCooldown - 1);
        }
        if (trickFreezeTimer >= 1) {
            setTrickFreezeTimer(trickFreezeTimer - 1);
        }
        if (trickBurnTimer >= 1) {
            setTrickBurnTimer(trickBurnTimer - 1);
        }
        if (trickWindTimer >= 1) {
            setTrickWindTimer(trickWindTimer - 1);
        }
        if (trickFogTimer >= 1) {
            setTrickFogTimer(trickFogTimer - 1);
        }
        if (frenzyTimer >= 1) {
            setFrenzyTimer(frenzyTimer - 1);
        }
        if (psycheStormTimer >= 1) {
            setPsycheStormTimer(psycheStormTimer - 1);
        }
        if  (aweTimer >= 1) {
            setAweTimer(aweTimer - 1);
        }
        if (useCopiedAbilityTimer >= 1) {
            setUseCopiedAbilityTimer(useCopiedAbilityTimer - 1);
        }
        // Pick one ability to wind up; it fires when its timer reaches 1
        if (attackCooldown == 0 && this.getTarget() != null) {
            // The 80-tick cooldown is twice the 40-tick wind-up, so each chosen ability has fired
            // before the next pick comes around.
            setAttackCooldown(80);
            // Thresholds split the roll into bands: under 10 freeze, 10–19 burn, 20–32 wind, 33–44
            // fog, 45–59 frenzy, 60–74 psyche storm, 75–89 awe, 90–99 copied ability. If a band's
            // timer is busy, the roll falls through to the next band whose threshold it is under
            // and whose timer is idle; for example, 15 with burn busy picks wind. If nothing
            // qualifies, the cooldown is still spent.
            int random = (int) BeyonderUtil.getPositiveRandomInRange(100);
            if (random < 10 && trickFreezeTimer == 0) {
                setTrickFreezeTimer(40);
            } else if (random < 20 && trickBurnTimer == 0) {
                setTrickBurnTimer(40);
            } else if (random < 33 && trickWindTimer == 0) {
                setTrickWindTimer(40);
            } else if (random < 45 && trickFogTimer == 0) {
                setTrickFogTimer(40);
            } else if (random < 60 && frenzyTimer == 0) {
                setFrenzyTimer(40);
            } else if (random < 75 && psycheStormTimer == 0) {
                setPsycheStormTimer(40);
            } else if (random < 90 && aweTimer == 0) {
                setAweTimer(40);
            } else if (random < 100 && useCopiedAbilityTimer == 0) {
                setUseCopiedAbilityTimer(40);
            }
        }
        if (trickFreezeTimer == 1) {
            // Half the time, and only with a target, it freezes that target; otherwise it freezes
            // an aura around itself. Both branches spend 70 spirituality and put the freezing item
            // on a 300-tick cooldown.
            if (Math.random() > 0.5 && this.getTarget() != null) {
                BeyonderUtil.useSpirituality(this, 70);
                TrickFreezing.freezeEntity(this, this.getTarget());
                SimpleAbilityItem.addCooldown(this, ItemInit.TRICKFREEZING.get(), 300);
            } else {
                BeyonderUtil.useSpirituality(this, 70);
                TrickFreezing.freezeAura(this);
                SimpleAbilityItem.addCooldown(this, ItemInit.TRICKFREEZING.get(), 300);
            }
        }
        if (trickBurnTimer == 1) {
            // The radius is half the damage value that getDamage reports for the burning item.
            // Every nearby non-ally other than itself burns for 5 seconds and takes 10 damage from
            // a lava-type source.
            for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(this, BeyonderUtil.getDamage(this, ItemInit.TRICKBURNING.get())/2)) {
                if (livingEntity != this && !BeyonderUtil.areAllies(livingEntity, this)) {
                    livingEntity.igniteForSeconds(5f);
                    livingEntity.hurt(BeyonderUtil.lavaSource(this, livingEntity), 10);
                }
            }

        }
        if (trickWindTimer == 1) {
            BeyonderUtil.useSpirituality(this, 40);
            if (this.getTarget() != null) {
                // It pulls when its health percent is at least the target's and pushes otherwise.
                // For example, 60% against 40% pulls, and 30% against 50% pushes. With no target
                // it always pulls.
                if (BeyonderUtil.getPercentHealthInt(this) >= BeyonderUtil.getPercentHealthInt(this.getTarget())) {
                    TrickWind.pull(this);
                } else {
                    TrickWind.push(this);
                }
            } else {
                TrickWind.pull(this);
            }
            SimpleAbilityItem.addCooldown(this, ItemInit.TRICKWIND.get(), 300);
        }
        if (trickFogTimer == 1) {
            // Fog is handled entirely by the generic mob-ability path.
            BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKFOG.get());
        }
        if (frenzyTimer == 1) {
            // Frenzy is centred on the block under the target, or under itself if there is no
            // target.
            BlockPos blockPos = this.getOnPos();
            if (this.getTarget() != null) {
                blockPos = this.getTarget().getOnPos();
            }
            Frenzy.frenzy(this, level(), blockPos);
            BeyonderUtil.useSpirituality(this, 125);
            SimpleAbilityItem.addCooldown(this, ItemInit.FRENZY.get(), 240);
        }
        if (aweTimer == 1) {
            Awe.awe(this);
            BeyonderUtil.useSpirituality(this, 75);
            SimpleAbilityItem.addCooldown(this, ItemInit.AWE.get(), 300);
        }
        if (psycheStormTimer == 1) {
            // Same centring as frenzy: the target's block if one is held, otherwise its own.
            BlockPos blockPos = this.getOnPos();
            if (this.getTarget() != null) {
                blockPos = this.getTarget().getOnPos();
            }
            PsycheStorm.psycheStorm(this, this.level(), blockPos);
            BeyonderUtil.useSpirituality(this, 100);
            SimpleAbilityItem.addCooldown(this, ItemInit.PSYCHESTORM.get(), 300);
        }
        if (useCopiedAbilityTimer == 1) {
            this.useCopiedAbility();
        }
        if (this.getTarget() != null) {
            // It moves toward the target at speed 1.4 only within 16 blocks. Beyond that, this
            // step gives no movement order.
            double targetDistance = this.getTarget().distanceTo(this);
            if (targetDistance <= 16.0) {
                this.getNavigation().moveTo(this.getTarget(), 1.4);
            }
            // Every 60 ticks with a target, each non-ally within 25 blocks gets 40 ticks of nausea
            // or darkness at amplifier 1, chosen by a separate coin flip for each entity.
            if (this.tickCount % 60 == 0) {
                for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(this, 25f)) {
                    if (Math.random() > 0.5) {
                        BeyonderUtil.applyMobEffect(livingEntity, MobEffects.CONFUSION, 40, 1, false, false);
                    } else {
                        BeyonderUtil.applyMobEffect(livingEntity, MobEffects.DARKNESS, 40, 1, false, false);
                    }
                }
            }
        }
        // Once a second (every 20 ticks), the flag is reset from whether a target is held.
        if (this.tickCount % 20 == 0) {
            this.setShouldBeTransluscent(this.getTarget() == null);
        }
        if (this.tickCount % 300 == 0) {
            // Every 300 ticks it uses the escape trick, whether or not a target is held.
            BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKESCAPETRICK.get());
        }
        updateMovementAnimation();
        // At or below 20% health, this reapplies 60 ticks of invisibility on every tick, so the
        // mob stays hidden for as long as its health stays that low.
        if (BeyonderUtil.getPercentHealthInt(this) <= 20) {
            BeyonderUtil.setInvisible(this, true, 60);
        }
    }

    private void updateMovementAnimation() {
        // A squared horizontal speed above 0.0001 means more than 0.01 blocks per tick, which
        // counts as moving and shows the jump loop.
        double horizontalSpeedSquared = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeedSquared > 0.0001) {
            this.setAnimationState(AsmannAnimationState.JUMP);
        } else {
            this.setAnimationState(AsmannAnimationState.IDLE);
        }
    }

    public AsmannAnimationState getCurrentAnimationState() {
        return AsmannAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }
    public void setAnimationState(AsmannAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    /**
     * All accessors below read or write synced entity data. Values set on the server reach
     * clients, and tick's countdowns rely on these getters and setters.
     */
    public int getAttackCooldown() {return this.entityData.get(ATTACK_COOLDOWN);}
    public void setAttackCooldown(int cooldownTime) {this.entityData.set(ATTACK_COOLDOWN, cooldownTime);}

    public boolean shouldBeTransluscent() {return this.entityData.get(SHOULD_BE_TRANSLUSCENT);}
    public void setShouldBeTransluscent(boolean shouldBeTransluscent) {this.entityData.set(SHOULD_BE_TRANSLUSCENT, shouldBeTransluscent);}

    public int getTrickFreezeTimer() {return this.entityData.get(TRICK_FREEZE_TIMER);}
    public void setTrickFreezeTimer(int timer) {this.entityData.set(TRICK_FREEZE_TIMER, timer);}

    public int getTrickBurnTimer() {return this.entityData.get(TRICK_BURN_TIMER);}
    public void setTrickBurnTimer(int timer) {this.entityData.set(TRICK_BURN_TIMER, timer);}

    public int getTrickWindTimer() {return this.entityData.get(TRICK_WIND_TIMER);}
    public void setTrickWindTimer(int timer) {this.entityData.set(TRICK_WIND_TIMER, timer);}

    public int getTrickFogTimer() {return this.entityData.get(TRICK_FOG_TIMER);}
    public void setTrickFogTimer(int timer) {this.entityData.set(TRICK_FOG_TIMER, timer);}

    public int getFrenzyTimer() {return this.entityData.get(FRENZY_TIMER);}
    public void setFrenzyTimer(int timer) {this.entityData.set(FRENZY_TIMER, timer);}

    public int getPsycheStormTimer() {return this.entityData.get(PSYCHE_STORM_TIMER);}
    public void setPsycheStormTimer(int timer) {this.entityData.set(PSYCHE_STORM_TIMER, timer);}

    public int getAweTimer() {return this.entityData.get(AWE_TIMER);}
    public void setAweTimer(int timer) {this.entityData.set(AWE_TIMER, timer);}

    public int getUseCopiedAbilityTimer() {return this.entityData.get(USE_COPIED_ABILITY_TIMER);}
    public void setUseCopiedAbilityTimer(int timer) {this.entityData.set(USE_COPIED_ABILITY_TIMER, timer);}

    /**
     * A squared range of 9 means 3 blocks. For example, a target 2.5 blocks away gives 6.25, which
     * is in range.
     */
    public double getMeleeAttackRangeSqr(LivingEntity pEntity) {
        return 9;
    }
    public boolean isWithinMeleeAttackRange(LivingEntity pEntity) {
        return this.distanceToSqr(pEntity.getX(), pEntity.getY(), pEntity.getZ()) <= this.getMeleeAttackRangeSqr(pEntity);
    }

    @Override
    public Item getCustomDrop() {return ItemInit.ASMANN_BRAIN.get();}

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource damageSource, boolean wasRecentlyHit) {
        int fortune = damageSource.getEntity() instanceof LivingEntity ? EnchantmentInit.getLevel(((LivingEntity)damageSource.getEntity()).getMainHandItem(), Enchantments.LOOTING) : 0;
        super.dropCustomDeathLoot(serverLevel, damageSource, wasRecentlyHit);
        this.spawnAtLocation(this.getCustomDrop());
    }

    @Override
    public @NotNull SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor pLevel, @NotNull DifficultyInstance pDifficulty, @NotNull MobSpawnType pSpawnType, @Nullable SpawnGroupData pSpawnGroupData) {
        super.finalizeSpawn(pLevel, pDifficulty, pSpawnType, pSpawnGroupData);
        return super.finalizeSpawn(pLevel, pDifficulty, pSpawnType, pSpawnGroupData);
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel pLevel, LOTMob pOtherParent) {
        return new AsmannEntity(EntityInit.ASMANN.get(), pLevel);
    }
    
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putBoolean("ShouldBeTransluscent", shouldBeTransluscent());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("TrickFreezeTimer", getTrickFreezeTimer());
        compound.putInt("TrickBurnTimer", getTrickBurnTimer());
        compound.putInt("TrickWindTimer", getTrickWindTimer());
        compound.putInt("TrickFogTimer", getTrickFogTimer());
        compound.putInt("FrenzyTimer", getFrenzyTimer());
        compound.putInt("PsycheStormTimer", getPsycheStormTimer());
        compound.putInt("AweTimer", getAweTimer());
        compound.putInt("UseCopiedAbilityTimer", getUseCopiedAbilityTimer());
    }
    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setShouldBeTransluscent(compound.getBoolean("ShouldBeTransluscent"));
        setAnimationState(AsmannAnimationState.fromId(compound.getInt("AnimationState")));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setTrickFreezeTimer(compound.getInt("TrickFreezeTimer"));
        setTrickBurnTimer(compound.getInt("TrickBurnTimer"));
        setTrickWindTimer(compound.getInt("TrickWindTimer"));
        setTrickFogTimer(compound.getInt("TrickFogTimer"));
        setFrenzyTimer(compound.getInt("FrenzyTimer"));
        setPsycheStormTimer(compound.getInt("PsycheStormTimer"));
        setAweTimer(compound.getInt("AweTimer"));
        setUseCopiedAbilityTimer(compound.getInt("UseCopiedAbilityTimer"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with no transition ticks; predicate chooses its looping animation.
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier setAttributes() {
        // Built on the default mob attributes; anything not listed keeps the value from
        // createMobAttributes.
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 202.0f)
            .add(Attributes.ATTACK_DAMAGE, 8.0f)
            .add(Attributes.FOLLOW_RANGE, 50f)
            .add(Attributes.ARMOR, 2.0f)
            .add(Attributes.ARMOR_TOUGHNESS, 1.0f)
            .add(Attributes.ATTACK_SPEED, 3f)
            .add(Attributes.MOVEMENT_SPEED, 0.1f)
            .build();
    }

    /**
     * Always returns CONTINUE. It loops the jump animation when the synced state is JUMP and the
     * idle animation otherwise, so clients mirror the movement the server detects.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (this.getCurrentAnimationState() == AsmannAnimationState.JUMP) {
            animationState.getController().setAnimation(RawAnimation
                .begin()
                .then("animation.asmann.jump", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        } else {
            animationState.getController().setAnimation(RawAnimation
                .begin()
                .then("animation.asmann.idle", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
    }

    /**
     * Reads a compound of counts from persistent data, keyed by item path in the lotm namespace. A
     * key qualifies only when its count is positive and its item is a SimpleAbilityItem that is
     * not on cooldown. One qualifying key is picked at random, used, and its count lowered by one;
     * for example, counts of 2 and 0 leave one candidate, which drops to 1. If no key qualifies,
     * nothing happens.
     */
    private void useCopiedAbility() {
        CompoundTag copiedAbilities = this.getPersistentData().getCompound("copiedAbilities");
        List<String> availableKeys = new ArrayList<>();
        for (String key : copiedAbilities.getAllKeys()) {
            int count = copiedAbilities.getInt(key);
            if (count <= 0) {
                continue;
            }

            ResourceLocation rl = ResourceLocation.fromNamespaceAndPath("lotm", key);
            // A key with no matching ability item fails the instanceof check and is skipped.
            Item item = BuiltInRegistries.ITEM.get(rl);
            if (item instanceof SimpleAbilityItem) {
                if (!SimpleAbilityItem.isOnCooldown(this, item)) {
                   availableKeys.add(key);
                }
            }
        }
        if (!availableKeys.isEmpty()) {
            // The random index comes from getPositiveRandomInRange called with the list size and
            // is cast to int.
            String chosenKey = availableKeys.get((int)BeyonderUtil.getPositiveRandomInRange(availableKeys.size()));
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
     * Each check returns false early, in this order: overworld only, no flat-world generator,
     * block light of at most 7, a 50% random rejection, a valid spawn block below, and air at both
     * feet and head. For example, a torch-lit spot with block light 8 fails.
     */
    public static boolean checkAsmannSpawnRules(
    EntityType<? extends AsmannEntity> entityType,
    ServerLevelAccessor level,
    MobSpawnType spawnType,
    BlockPos pos,
    RandomSource random) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }
        int blockLight = level.getBrightness(LightLayer.BLOCK, pos);
        if (blockLight > 7) {
            return false;
        }
        // The coin flip comes after the dimension and light checks, so it thins out only positions
        // that already passed them.
        if (Math.random() < 0.5) {
            return false;
        }
        BlockState blockBelow = level.getBlockState(pos.below());
        if (!blockBelow.isValidSpawn(level, pos.below(), entityType)) {
            return false;
        }
        BlockState blockAt = level.getBlockState(pos);
        BlockState blockAbove = level.getBlockState(pos.above());
        return blockAt.isAir() && blockAbove.isAir();
    }
}
