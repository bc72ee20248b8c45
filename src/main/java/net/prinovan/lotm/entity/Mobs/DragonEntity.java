/*
 * Defines a flying dragon mob whose power scales with its Beyonder sequence, from 6 (weakest in
 * this code) down to 3 (strongest). The sequence picks fly speed, preferred range, eye height,
 * hitbox scale, health, damage multiplier, breath and slash geometry, and the brain it drops.
 * Attacks are timed: a public trigger method loads a synced tick counter, and the server tick
 * deals damage when that counter reaches a fixed mid-animation value. The tick then counts the
 * counter down, and at zero it clears the attack flag and returns the animation to IDLE. All state
 * the client needs for rendering lives in synched entity data, which the GeckoLib predicate reads
 * to pick a clip. Server ticks also run a rest cycle, periodic growth toward lower sequences, and
 * a short fly-to-ground animation grace period.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.EntityGoals.DragonAttackGoal;
import net.prinovan.lotm.entity.EntityGoals.DragonRandomFlyGoal;
import net.prinovan.lotm.entity.EntityGoals.PeriodicNearestTargetGoal;
import net.prinovan.lotm.entity.EntityGoals.TrackTargetGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.init.ParticleInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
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

public class DragonEntity extends LOTMob implements GeoEntity {
    /**
     * GeckoLib cache holding this dragon's animation controller state; returned by
     * getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Angles the body and head are eased toward while a fire attack runs; tick moves the current
     * rotation at most 2.5 degrees per tick toward these.
     */
    private float targetYRot = 0.0F;
    private float targetXRot = 0.0F;

    /**
     * Decremented by one each server tick until it reaches zero; while it is zero,
     * getIdealDistanceFromTarget switches to its longer stand-off formula.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    /**
     * Stores a DragonAnimationState id rather than the enum itself, so it can sync as an INT.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DRAGON_SEQUENCE = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_SPECTATOR = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Ticks spent resting; tick ends the rest once this reaches 4800.
     */
    private static final EntityDataAccessor<Integer> REST_TIME = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    /**
     * Texture variant chosen at spawn and saved to NBT.
     */
    private static final EntityDataAccessor<Integer> TEXTURE_CHOICE = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);

    /**
     * Remaining ticks of each timed attack; each is loaded by its trigger method and counted down
     * to zero in tick.
     */
    private static final EntityDataAccessor<Integer> FIRE_TICKS = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BITE_TICKS = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SLASH_TICKS = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);
    /**
     * Grace ticks after landing during which the fly animation is kept.
     */
    private static final EntityDataAccessor<Integer> FLY_TRANSITION_TICKS = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.INT);

    /**
     * True while the matching attack runs; cleared when its tick counter reaches zero, and rebuilt
     * from the counter on load.
     */
    private static final EntityDataAccessor<Boolean> IS_FIRING = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_BITING = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_SLASHING = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Set while airborne and cleared once FLY_TRANSITION_TICKS runs out on the ground.
     */
    private static final EntityDataAccessor<Boolean> WAS_FLYING = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> IS_RESTING = SynchedEntityData.defineId(DragonEntity.class, EntityDataSerializers.BOOLEAN);


    /**
     * Attack lengths in ticks. tick applies the fire breath at counter 28, the bite at 25 and the
     * slash at 21, so each hit lands part way into its animation.
     */
    private static final int FIRE_DURATION = 54;
    private static final int BITE_DURATION = 56;
    private static final int SLASH_DURATION = 45;
    /**
     * Number of ground ticks before the fly animation gives way to walk or idle, so brief ground
     * contact does not make it flicker.
     */
    private static final int FLY_TRANSITION_DELAY = 5;

    private static final UUID HEALTH_ADDITION_DRAGON = UUID.fromString("55a8b1a9-e56c-443a-ae85-277ff0d89788");


    /**
     * Animation states synced as ints. REST has an id and a name string, but the predicate has no
     * clip for it, so it renders as idle.
     */
    public enum DragonAnimationState {
        IDLE(0),
        WALK(1),
        FLY(2),
        FIRE(3),
        BITE(4),
        SLASH(5),
        REST(6);

        private final int id;

        DragonAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan; any unknown id, such as one read from a damaged save, falls back to IDLE
         * instead of throwing.
         */
        public static DragonAnimationState fromId(int id) {
            for (DragonAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE;
        }
    }

    public DragonEntity(EntityType<? extends DragonEntity> dragonEntityEntityType, Level level) {
        super(dragonEntityEntityType, level);
    }

    /**
     * Lower numbers win when goals compete: floating and attacking beat random flight, which beats
     * strolling and looking around. Targeting first answers whoever hurt the dragon (alerting
     * others), then the tracking and periodic nearest-target goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new DragonAttackGoal(this));
        this.goalSelector.addGoal(2, new DragonRandomFlyGoal(this, getFlySpeed(), 300));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new TrackTargetGoal(this));
        this.targetSelector.addGoal(3, new PeriodicNearestTargetGoal(this, 2000, 100.0D));
    }

    /**
     * Base speed 0.8 rises to 0.9, 1.2 and 1.4 for sequences 5, 4 and 3, then is multiplied by the
     * monster-creation flight multiplier; any other sequence keeps 0.8.
     */
    @Override
    public float getFlySpeed() {
        float flySpeed = 0.8f;
        if (this.getCurrentSequence() == 5) {
            flySpeed = 0.9f;
        }
        if (this.getCurrentSequence() == 4) {
            flySpeed = 1.2f;
        }
        if (this.getCurrentSequence() == 3) {
            flySpeed = 1.4f;
        }
        return flySpeed * MutationAuthorityMonsterCreation.Monsters.flightMultiplier(this);
    }

    /**
     * When the attack cooldown is zero, the dragon keeps far back at 10 + (40 - sequence * 5): 20
     * blocks at sequence 6, 35 at sequence 3. Otherwise, sequences other than 5, 4 and 3 use 4
     * plus the target's width truncated to whole blocks. Sequences 5, 4 and 3 use a fixed 15, 25
     * and 40, ignoring the target.
     */
    @Override
    public int getIdealDistanceFromTarget() {
        int distance = 4;
        LivingEntity target = getTarget();
        if (target != null) {distance += (int) target.getBbWidth();}
        if (this.getAttackCooldown() == 0) {return 10 + (40 - this.getCurrentSequence() * 5);}
        if (this.getCurrentSequence() == 5) {distance = 15;}
        if (this.getCurrentSequence() == 4) {distance = 25;}
        if (this.getCurrentSequence() == 3) {distance = 40;}
        return distance;
    }

    /**
     * Eye height above the feet grows with size: 2 for sequence 6 or any other, then 4.2, 7 and 20
     * for sequences 5, 4 and 3.
     */
    @Override
    public double getEyeY() {
        double amount = 2;
        if (getCurrentSequence() == 5) {amount = 4.2;}
        else if (getCurrentSequence() == 4) {amount = 7;}
        else if (getCurrentSequence() == 3) {amount = 20;}
        return this.getY() + amount;
    }

    /**
     * Renders up to a squared distance of 1e6 (1000 blocks), and the culling box below reaches
     * 3000 blocks each way, so large dragons stay visible far beyond their hitbox.
     */
    @Override
    public boolean shouldRenderAtSqrDistance(double pDistance) {return pDistance < 1.0E6;}

    @Override
    public boolean shouldRender(double pX, double pY, double pZ) {
        return true;
    }

    @Override
    @NotNull
    public AABB getBoundingBoxForCulling() {
        return new AABB(this.getX() - 3000, this.getY() - 3000, this.getZ() - 3000, this.getX() + 3000, this.getY() + 3000, this.getZ() + 3000);
    }

    /**
     * Refuses to target itself; any other value, including null, passes to the parent.
     */
    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        if (pTarget == this) {return;}
        super.setTarget(pTarget);
    }

    /**
     * Everything below runs on the server only. Order matters: attack hits read the counters
     * before this same tick decrements them, and the movement animation is updated last so it
     * never overwrites an attack state.
     */
    @Override
    public void tick() {
        super.tick();

        if (!level().isClientSide()) {
            // Clearing fall distance while airborne means a long flight never turns into fall
            // damage on landing.
            if (!this.onGround()) {
                this.fallDistance = 0.0F;
            }

            // Runs once, when tickCount is 5, setting max and current health from sequence: 300 by
            // default, then 500, 800, 1300 and 2000 for sequences 6, 5, 4 and 3.
            if (this.tickCount == 5) {
                AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                int newHealth = 300;
                if (this.getCurrentSequence() == 6) {
                    newHealth = 500;
                }
                if (this.getCurrentSequence() == 5) {
                    newHealth = 800;
                }
                if (this.getCurrentSequence() == 4) {
                    newHealth = 1300;
                }
                if (this.getCurrentSequence() == 3) {
                    newHealth = 2000;
                }
                if (maxHealth != null) {
                    maxHealth.setBaseValue(newHealth);
                    this.setHealth(newHealth);
                }
                this.setHealth(newHealth);
            }

            // Growth checkpoint every 100000 ticks. The checks run in order and later ones
            // overwrite earlier ones. At tick 1,100,000, for example, the sequence-5 and
            // sequence-4 steps both run, and the dragon ends at sequence 4 with base max health
            // 2000. Only the base max health changes here; current health is left as it is.
            if (this.tickCount % 100000 == 0) {
                int multipliedTickCount = 100000;
                if (this.tickCount > multipliedTickCount * 2 && (getCurrentPathway() == null || getCurrentSequence() > 6)) {
                    this.setPathway(BeyonderClassInit.SPECTATOR.get());
                    this.setSequence(6);
                    AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                    if (maxHealth != null) {
                        maxHealth.setBaseValue(800);
                    }
                }
                if (this.tickCount > multipliedTickCount * 5) {
                    this.setPathway(BeyonderClassInit.SPECTATOR.get());
                    this.setSequence(5);
                    AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                    if (maxHealth != null) {
                        maxHealth.setBaseValue(1100);
                    }
                }
                if (this.tickCount > multipliedTickCount * 10) {
                    this.setPathway(BeyonderClassInit.SPECTATOR.get());
                    this.setSequence(4);
                    AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                    if (maxHealth != null) {
                        maxHealth.setBaseValue(2000);
                    }
                }
                if (this.tickCount > multipliedTickCount * 20) {
                    this.setPathway(BeyonderClassInit.SPECTATOR.get());
                    this.setSequence(3);
                    AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
                    if (maxHealth != null) {
                        maxHealth.setBaseValue(3400);
                    }
                }
            }
            // While in combat, a living last attacker within 40 blocks becomes the target,
            // replacing the current one.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.getLastAttacker();
                if (attacker != null && attacker.distanceTo(this) < 40 && attacker != this) {
                    this.setTarget(attacker);
                }
                LivingEntity target = this.getTarget();
                if (target != null) {
                    // Passive aura that only runs when no bite, slash or fire attack is active,
                    // and only every 40 ticks. Every non-ally within 6 + (10 - sequence) blocks
                    // (10 at sequence 6, 13 at sequence 3) that passes the 90-degree look check
                    // takes 70 times the damage multiplier, for example 21 at sequence 6.
                    if (this.getBiteTicks() == 0 && this.getSlashTicks() == 0 && this.getFireTicks() == 0) {
                        if (this.tickCount % 40 == 0) {
                            for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, (6 + (10 - this.getCurrentSequence())))) {
                                if (!BeyonderUtil.areAllies(entity, this)) {
                                    if (BeyonderUtil.isLookingAt(this, entity, 90)) {
                                        entity.hurt(this.level().damageSources().mobAttack(this), (float) 70 * getDamageMultiplier());
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Counters are read before this tick's decrement below, so a trigger that loaded 54
            // fire ticks breathes on the tick the counter still reads 28.
            int fireTickCounter = this.getFireTicks();
            int slashTickCounter = this.getSlashTicks();
            int biteTickCounter = this.getBiteTicks();

            if (fireTickCounter == 28) {
                dragonBreath();
            }
            if (slashTickCounter == 21) {
                performSlashAttack();
            }
            // Bite hits non-allies in the look cone within 12 + (20 - sequence * 2) blocks: 20 at
            // sequence 6, 26 at sequence 3. It deals 130 times the multiplier (39 at sequence 6)
            // plus 40 ticks of paralysis.
            if (biteTickCounter == 25) {
                for (LivingEntity entity : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 12 + (20 - this.getCurrentSequence() * 2))) {
                    if (!BeyonderUtil.areAllies(entity, this)) {
                        if (BeyonderUtil.isLookingAt(this, entity, 90)) {
                            entity.hurt(this.level().damageSources().mobAttack(this), 130F * this.getDamageMultiplier());
                            BeyonderUtil.applyParalysis(entity, 40);
                        }
                    }
                }
            }
            // Every 12000 ticks the dragon starts resting; the tickCount >= 1 check leaves out
            // tick zero.
            if (tickCount % 12000 == 0 && tickCount >= 1) {
                setIsResting(true);
            }
            // Cooldown stops at zero and never goes negative.
            if (this.getAttackCooldown() >= 1) {
                this.setAttackCooldown(this.getAttackCooldown() - 1);
            }
            // A rest lasts 4800 ticks unless actuallyHurt cuts it short by clearing both values.
            if (this.getIsResting()) {
                this.setRestTime(this.getRestTime() + 1);
            }
            if (this.getRestTime() >= 4800) {
                this.setIsResting(false);
                this.setRestTime(0);
            }
            // With a target, the dragon always faces it. If the target is within two-thirds of the
            // ideal distance and no attack is running, the dragon is shoved away horizontally with
            // a small lift. Push strength is 0.3 times the ideal distance, capped at 2: an ideal
            // of 4 gives 1.2, and an ideal of 25 gives 2 and triggers inside 16.67 blocks.
            // hurtMarked makes the server send the new velocity to clients.
            if (this.getTarget() != null) {
                forceLookAtEntity(getTarget());
                double distance = this.getTarget().distanceTo(this);
                if (distance <= this.getIdealDistanceFromTarget() / 1.5 && !this.isFiring() && !this.isBiting() && !this.isSlashing()) {
                    Vec3 awayDir = this.position().subtract(this.getTarget().position()).normalize();
                    double pushStrength = Math.min(2.0, this.getIdealDistanceFromTarget() * 0.3);
                    this.setDeltaMovement(awayDir.x * pushStrength, 0.25, awayDir.z * pushStrength);
                    this.hurtMarked = true;
                }
            } else if (!BeyonderUtil.inCombat(this)) {
                if (BeyonderUtil.closeToShadow(this)) {
                    this.setIsFlying(false);
                }
            }

            // During fire, current and previous body and head rotations are all set to the same
            // eased angle. This leaves nothing to interpolate between old and new angles, so the
            // turn shows as exactly 2.5 degrees per tick. When the countdown ends, the dragon
            // returns to IDLE.
            int fireTicks = this.getFireTicks();
            if (fireTicks > 0) {
                float newYRot = lerpAngle(this.getYRot(), this.targetYRot, 2.5f);
                float newXRot = lerpAngle(this.getXRot(), this.targetXRot, 2.5f);
                super.setYRot(newYRot);
                super.setXRot(newXRot);
                this.yRotO = newYRot;
                this.xRotO = newXRot;
                this.yHeadRot = newYRot;
                this.yHeadRotO = newYRot;
                fireTicks--;
                this.setFireTicks(fireTicks);
                if (fireTicks == 0) {
                    this.setIsFiring(false);
                    this.setAnimationState(DragonAnimationState.IDLE);
                }
            }

            // Bite and slash count down the same way as fire, without rotation easing.
            int biteTicks = this.getBiteTicks();
            if (biteTicks > 0) {
                biteTicks--;
                this.setBiteTicks(biteTicks);
                if (biteTicks == 0) {
                    this.setIsBiting(false);
                    this.setAnimationState(DragonAnimationState.IDLE);
                }
            }
            int slashTicks = this.getSlashTicks();
            if (slashTicks > 0) {
                slashTicks--;
                this.setSlashTicks(slashTicks);
                if (slashTicks == 0) {
                    this.setIsSlashing(false);
                    this.setAnimationState(DragonAnimationState.IDLE);
                }
            }

            // Being airborne resets the grace counter to FLY_TRANSITION_DELAY every tick. On the
            // ground it counts down and clears WAS_FLYING at zero, so the fly animation outlasts
            // landing by 5 ticks.
            boolean isFlyingNow = !onGround();
            int flyTransitionTicks = this.getFlyTransitionTicks();

            if (isFlyingNow) {
                flyTransitionTicks = FLY_TRANSITION_DELAY;
                this.setWasFlying(true);
                this.setFlyTransitionTicks(flyTransitionTicks);
            } else if (flyTransitionTicks > 0) {
                flyTransitionTicks--;
                this.setFlyTransitionTicks(flyTransitionTicks);
                if (flyTransitionTicks == 0) {
                    this.setWasFlying(false);
                }
            }
            // Skipped while an attack runs, so the FIRE, BITE or SLASH state is not replaced by a
            // movement state.
            if (!this.isFiring() && !this.isBiting() && !this.isSlashing()) {
                updateMovementAnimation();
            }
        }
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Fire-tagged damage is refused outright, on top of fireImmune.
     */
    @Override
    public boolean isInvulnerableTo(DamageSource pSource) {return pSource.is(DamageTypeTags.IS_FIRE) || super.isInvulnerableTo(pSource);}

    /**
     * Runs on the server only. Every non-ally in the look cone within 20 + (20 - sequence * 2)
     * blocks (28 at sequence 6, 34 at sequence 3) takes 90 times the damage multiplier. It also
     * gets bleeding for 200 ticks at level 7 - sequence.
     */
    private void performSlashAttack() {
        if (this.level() instanceof ServerLevel serverLevel) {
            for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 20 + (20 - this.getCurrentSequence() * 2))) {
                if (BeyonderUtil.isLookingAt(this, entity, 90)) {
                    entity.hurt(this.level().damageSources().mobAttack(this), 90F * this.getDamageMultiplier());
                    BeyonderUtil.applyBleeding(entity, 200, 7 - this.getCurrentSequence());
                }
            }
            // Four slash particles form a row across the look direction. The row's centre sits
            // slashDistance ahead at half eye height, and the particles sit at -1.5, -0.5, 0.5 and
            // 1.5 spacings along the sideways vector. Sequence 6 gives 20 blocks ahead with
            // offsets of ±1.5 and ±4.5; sequence 3 gives 45 ahead with a spacing of 13. Sequences
            // 5 and up use the small particle; 4 and 3 use the large one.
            double slashDistance = 20;
            double spacing = 3;
            if (this.getCurrentSequence() == 5) {
                slashDistance = slashDistance + 5;
                spacing = spacing + 1;
            } else if (this.getCurrentSequence() == 4) {
                slashDistance = slashDistance + 12;
                spacing = spacing + 5;
            } else if (this.getCurrentSequence() == 3) {
                slashDistance = slashDistance + 25;
                spacing = spacing + 10;
            }
            Vec3 lookVec = this.getLookAngle();
            // Rotating the look vector's horizontal part by 90 degrees gives the sideways axis; y
            // is zeroed so the row stays level.
            Vec3 rightVec = new Vec3(-lookVec.z, 0, lookVec.x).normalize();
            Vec3 centerPos = this.position().add(lookVec.x * slashDistance, this.getEyeHeight() / 2, lookVec.z * slashDistance);
            Vec3 slash1 = centerPos.add(rightVec.scale(-spacing * 1.5));
            if (this.getCurrentSequence() >= 5) {
                serverLevel.sendParticles(ParticleInit.SLASH_PARTICLE.get(), slash1.x, slash1.y, slash1.z, 1, 0, 0, 0, 0);
            } else {
                serverLevel.sendParticles(ParticleInit.LARGE_SLASH_PARTICLE.get(), slash1.x, slash1.y, slash1.z, 1, 0, 0, 0, 0);
            }
            Vec3 slash2 = centerPos.add(rightVec.scale(-spacing * 0.5));
            if (this.getCurrentSequence() >= 5) {
                serverLevel.sendParticles(ParticleInit.SLASH_PARTICLE.get(), slash2.x, slash2.y, slash2.z, 1, 0, 0, 0, 0);
            } else {
                serverLevel.sendParticles(ParticleInit.LARGE_SLASH_PARTICLE.get(), slash2.x, slash2.y, slash2.z, 1, 0, 0, 0, 0);

            }
            Vec3 slash3 = centerPos.add(rightVec.scale(spacing * 0.5));
            if (this.getCurrentSequence() >= 5) {
                serverLevel.sendParticles(ParticleInit.SLASH_PARTICLE.get(), slash3.x, slash3.y, slash3.z, 1, 0, 0, 0, 0);
            } else {
                serverLevel.sendParticles(ParticleInit.LARGE_SLASH_PARTICLE.get(), slash3.x, slash3.y, slash3.z, 1, 0, 0, 0, 0);
            }
            Vec3 slash4 = centerPos.add(rightVec.scale(spacing * 1.5));
            if (this.getCurrentSequence() >= 5) {
                serverLevel.sendParticles(ParticleInit.SLASH_PARTICLE.get(), slash4.x, slash4.y, slash4.z, 1, 0, 0, 0, 0);
            } else {
                serverLevel.sendParticles(ParticleInit.LARGE_SLASH_PARTICLE.get(), slash4.x, slash4.y, slash4.z, 1, 0, 0, 0, 0);

            }
        }
    }
    /**
     * Spawns the beam entity above and ahead of the dragon, with strength values taken from
     * sequence. Height is (10 - sequence) times 1.4 times scaleFactor, and the forward offset is 3
     * times scaleFactor: sequence 6 gives 16.8 up and 9 ahead, sequence 3 gives 98 up and 30
     * ahead. Damage is 20 - sequence * 2 (8 at sequence 6), and size is 9 - sequence.
     */
    public void dragonBreath() {
        DragonBreathEntity dragonBreath = new DragonBreathEntity(this, 7 - this.getCurrentSequence());
        dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.REGULAR);
        dragonBreath.setDestroyBlocks(false);
        Vec3 lookVec = this.getLookAngle();
        float scaleFactor = 3;
        if (this.getCurrentSequence() == 5) {
            scaleFactor = 4.2f;
        } else if (this.getCurrentSequence() == 4) {
            scaleFactor = 6;
        } else if (this.getCurrentSequence() == 3) {
            scaleFactor = 10;
        }
        double heightMultiplier = 1.4 * scaleFactor;
        double forwardDistance = 3 * scaleFactor;
        double baseHeight = 10 - this.getCurrentSequence();
        double spawnX = this.getX() + lookVec.x * forwardDistance;
        double spawnY = this.getY() + baseHeight * heightMultiplier;
        double spawnZ = this.getZ() + lookVec.z * forwardDistance;
        dragonBreath.setIsDragonbreath(true);
        dragonBreath.teleportTo(spawnX, spawnY, spawnZ);
        dragonBreath.setPos(spawnX, spawnY, spawnZ);
        dragonBreath.setOwner(this);
        dragonBreath.setIsLivingOwner(true);
        dragonBreath.setCharge(0);
        dragonBreath.setDamage(20 - this.getCurrentSequence() * 2);
        dragonBreath.setSize(9 - this.getCurrentSequence());
        // Frenzy time comes from the damage BeyonderUtil computes for this dragon with the dragon
        // breath item.
        dragonBreath.setFrenzyTime((int) BeyonderUtil.getDamage(this, ItemInit.DRAGON_BREATH.get()));
        dragonBreath.setDuration(12);
        dragonBreath.setRange(150);
        this.level().addFreshEntity(dragonBreath);
    }

    /**
     * Turns current toward target by at most speed degrees, the shorter way round. The delta is
     * first wrapped into [-180, 180]: from 170 to -170, the raw delta of -340 becomes 20. With
     * speed 2.5 the result is 172.5, rather than a turn back through 0.
     */
    private static float lerpAngle(float current, float target, float speed) {
        float delta = target - current;
        while (delta > 180.0f) delta -= 360.0f;
        while (delta < -180.0f) delta += 360.0f;
        float step = Math.signum(delta) * Math.min(Math.abs(delta), speed);
        return current + step;
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    /**
     * Returns the inherited SEQUENCE accessor, which is what onSyncedDataUpdated compares keys
     * against.
     */
    @Override
    protected EntityDataAccessor<Integer> getSequenceDataAccessor() {
        return SEQUENCE;
    }

    /**
     * When the synced sequence changes, on either side, dimensions are recomputed so the new
     * sequence scale reaches the hitbox.
     */
    @Override
    public void onSyncedDataUpdated(@NotNull EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);

        if (key.equals(this.getSequenceDataAccessor())) {
            this.refreshDimensions();
        }
    }

    /**
     * Scales every hit this class deals: 0.3 by default, and 0.45, 0.65 and 0.85 for sequences 5,
     * 4 and 3.
     */
    public float getDamageMultiplier() {
        float damageMultiplier = 0.3f;
        int sequence = this.getCurrentSequence();
        if (sequence == 5) {
            damageMultiplier = 0.45f;
        } else if (sequence == 4) {
            damageMultiplier = 0.65f;
        } else if (sequence == 3) {
            damageMultiplier = 0.85f;
        }
        return damageMultiplier;
    }

    /**
     * Adults scale the base hitbox by 1.4, 2.0 and 3.3 for sequences 5, 4 and 3; babies and other
     * sequences keep it unscaled.
     */
    @Override
    @NotNull
    protected EntityDimensions getDefaultDimensions(@NotNull Pose pose) {
        if (!this.isBaby()) {
            int sequence = this.getCurrentSequence();
            float scale = 1.0f;

            if (sequence == 5) {
                scale = 1.4f;
            } else if (sequence == 4) {
                scale = 2.0f;
            } else if (sequence == 3) {
                scale = 3.3f;
            }

            EntityDimensions baseDimensions = super.getDefaultDimensions(pose);
            return baseDimensions.scale(scale);
        }
        return super.getDefaultDimensions(pose);
    }

    /**
     * Monsters made by the monster-creation ability never break blocks. Otherwise, sequence 4 or
     * stronger always does, and weaker dragons defer to the parent.
     */
    @Override
    public boolean getDestroyBlocks() {
        if (MutationAuthorityMonsterCreation.Monsters.isMade(this)) {return false;}
        if (this.getCurrentSequence() <= 4) {return true;}
        return super.getDestroyBlocks();
    }

    public void setAttackCooldown(int cooldown) {
        this.entityData.set(ATTACK_COOLDOWN, cooldown);
    }

    /**
     * A squared range of 16 is a 4-block melee reach, whatever the target.
     */
    public double getMeleeAttackRangeSqr(@NotNull LivingEntity pEntity) {
        return 16;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return this.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= this.getMeleeAttackRangeSqr(target);
    }


    /**
     * Each trigger sets its counter, flag and animation state together. tick clears the flag and
     * state only when the counter falls to zero, so all three must start set.
     */
    public void triggerFire() {
        this.setFireTicks(FIRE_DURATION);
        this.setIsFiring(true);
        this.setAnimationState(DragonAnimationState.FIRE);
    }

    public boolean isFiring() {
        return this.entityData.get(IS_FIRING);
    }

    public int getFireTicks() {
        return this.entityData.get(FIRE_TICKS);
    }

    private void setFireTicks(int ticks) {
        this.entityData.set(FIRE_TICKS, ticks);
    }

    private void setIsFiring(boolean firing) {
        this.entityData.set(IS_FIRING, firing);
    }

    /**
     * Runs from 0 to 1 as the attack proceeds: 27 of 54 fire ticks left gives 0.5. Returns 0 when
     * not firing.
     */
    public float getFireProgress() {
        return this.isFiring() ? 1.0F - ((float) getFireTicks() / FIRE_DURATION) : 0.0F;
    }

    public void triggerBite() {
        this.setBiteTicks(BITE_DURATION);
        this.setIsBiting(true);
        this.setAnimationState(DragonAnimationState.BITE);
    }

    public boolean isBiting() {
        return this.entityData.get(IS_BITING);
    }

    public int getBiteTicks() {
        return this.entityData.get(BITE_TICKS);
    }

    private void setBiteTicks(int ticks) {
        this.entityData.set(BITE_TICKS, ticks);
    }

    private void setIsBiting(boolean biting) {
        this.entityData.set(IS_BITING, biting);
    }

    public float getBiteProgress() {
        return this.isBiting() ? 1.0F - ((float) getBiteTicks() / BITE_DURATION) : 0.0F;
    }

    public void triggerSlash() {
        this.setSlashTicks(SLASH_DURATION);
        this.setIsSlashing(true);
        this.setAnimationState(DragonAnimationState.SLASH);
    }

    public boolean isSlashing() {
        return this.entityData.get(IS_SLASHING);
    }

    public int getSlashTicks() {
        return this.entityData.get(SLASH_TICKS);
    }

    private void setSlashTicks(int ticks) {
        this.entityData.set(SLASH_TICKS, ticks);
    }

    private void setIsSlashing(boolean slashing) {
        this.entityData.set(IS_SLASHING, slashing);
    }

    public float getSlashProgress() {
        return this.isSlashing() ? 1.0F - ((float) getSlashTicks() / SLASH_DURATION) : 0.0F;
    }

    private int getFlyTransitionTicks() {
        return this.entityData.get(FLY_TRANSITION_TICKS);
    }

    private void setFlyTransitionTicks(int ticks) {
        this.entityData.set(FLY_TRANSITION_TICKS, ticks);
    }

    private boolean getWasFlying() {
        return this.entityData.get(WAS_FLYING);
    }

    private void setWasFlying(boolean wasFlying) {
        this.entityData.set(WAS_FLYING, wasFlying);
    }

    public boolean getIsResting() {
        return this.entityData.get(IS_RESTING);
    }

    public void setIsResting(boolean resting) {
        this.entityData.set(IS_RESTING, resting);
    }

    public int getRestTime() {
        return this.entityData.get(REST_TIME);
    }

    public void setRestTime(int restTime) {
        this.entityData.set(REST_TIME, restTime);
    }


    /**
     * True while airborne and for the grace ticks after landing.
     */
    public boolean shouldUseFlyAnimation() {
        return getWasFlying() || getFlyTransitionTicks() > 0;
    }

    /**
     * Horizontal speed above 0.01 blocks per tick (0.0001 squared) counts as walking; either
     * flight check picks FLY.
     */
    private void updateMovementAnimation() {
        if (!shouldUseFlyAnimation() && !getIsFlying()) {
            if (getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
                setAnimationState(DragonAnimationState.WALK);
            } else {
                setAnimationState(DragonAnimationState.IDLE);
            }
        } else {
            setAnimationState(DragonAnimationState.FLY);
        }
    }

    /**
     * Base attributes. MAX_HEALTH 300 is replaced by the sequence-based values set at spawn and on
     * tick 5.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 300.0)
                .add(Attributes.ATTACK_DAMAGE, 30)
                .add(Attributes.FOLLOW_RANGE, 150.0)
                .add(Attributes.ARMOR, 18.0)
                .add(Attributes.ARMOR_TOUGHNESS, 10.0)
                .add(Attributes.ATTACK_SPEED, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35F)
                .build();
    }

    public DragonAnimationState getCurrentAnimationState() {
        return DragonAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(DragonAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isPlayingAnimation(DragonAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    public void setTextureChoice (int textureChoice) {
        this.entityData.set(TEXTURE_CHOICE, textureChoice);
    }

    public int getTextureChoice () {
        return this.entityData.get(TEXTURE_CHOICE);
    }

    /**
     * A hit lifts the dragon and makes it fly, unless it is already flying with a target. A living
     * attacker replaces the target only if a target already exists. Any rest always ends before
     * the damage is applied.
     */
    @Override
    protected void actuallyHurt(DamageSource pDamageSource, float pDamageAmount) {
        if (this.getTarget() == null || !this.getIsFlying()) {
            setDeltaMovement(getDeltaMovement().add(0,0.25,0));
            setIsFlying(true);
        }
        if (pDamageSource.getEntity() instanceof LivingEntity living) {
            if (this.getTarget() != null && living != this) {
                this.setTarget(living);
            }
        }
        this.setRestTime(0);
        this.setIsResting(false);
        super.actuallyHurt(pDamageSource, pDamageAmount);
    }

    /**
     * Tells the parent class to fly while it has a target.
     */
    @Override
    protected boolean flyingWhenTargeting() {return true;}


    /**
     * Defaults: sequence 6, idle animation, all counters zero and all flags false.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(DRAGON_SEQUENCE, 6);
        builder.define(REST_TIME, 0);
        builder.define(TEXTURE_CHOICE, 0);
        builder.define(IS_SPECTATOR, false);
        builder.define(ANIMATION_STATE, DragonAnimationState.IDLE.getId());
        builder.define(FIRE_TICKS, 0);
        builder.define(BITE_TICKS, 0);
        builder.define(SLASH_TICKS, 0);
        builder.define(FLY_TRANSITION_TICKS, 0);
        builder.define(IS_RESTING, false);
        builder.define(IS_FIRING, false);
        builder.define(IS_BITING, false);
        builder.define(IS_SLASHING, false);
        builder.define(WAS_FLYING, false);
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return new DragonEntity(EntityInit.DRAGON.get(), serverLevel);
    }

    /**
     * Saves only animation and timing state plus the texture; attack cooldown and rest time start
     * again at zero after a load.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
        compound.putInt("FireTicks", this.getFireTicks());
        compound.putInt("BiteTicks", this.getBiteTicks());
        compound.putInt("SlashTicks", this.getSlashTicks());
        compound.putInt("TextureChoice", this.getTextureChoice());
        compound.putInt("FlyTransitionTicks", this.getFlyTransitionTicks());
        compound.putBoolean("WasFlying", this.getWasFlying());
        compound.putBoolean("Resting", this.getIsResting());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setAnimationState(DragonAnimationState.fromId(compound.getInt("AnimationState")));
        this.setFireTicks(compound.getInt("FireTicks"));
        this.setBiteTicks(compound.getInt("BiteTicks"));
        this.setTextureChoice(compound.getInt("TextureChoice"));
        this.setSlashTicks(compound.getInt("SlashTicks"));
        this.setFlyTransitionTicks(compound.getInt("FlyTransitionTicks"));
        this.setWasFlying(compound.getBoolean("WasFlying"));
        // Attack flags are rebuilt from the loaded counters rather than stored, so flag and
        // counter cannot disagree after a load.
        this.setIsFiring(this.getFireTicks() > 0);
        this.setIsBiting(this.getBiteTicks() > 0);
        this.setIsSlashing(this.getSlashTicks() > 0);
        this.setIsResting(compound.getBoolean("Resting"));
    }

    /**
     * Ignores all knockback.
     */
    @Override
    public void knockback(double pStrength, double pX, double pZ) {
        return;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    /**
     * Picks the clip by priority: fire, bite and slash (each played once), then fly, walk and idle
     * (looping). Attack clips follow the IS_* flags and movement clips follow the animation state;
     * anything else, including REST, plays idle.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (this.isFiring()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.fire", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        if (this.isBiting()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.bite", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        if (this.isSlashing()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.slash", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (this.getCurrentAnimationState() == DragonAnimationState.FLY) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.fly", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        if (this.getCurrentAnimationState() == DragonAnimationState.WALK) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }

        animationState.getController().setAnimation(RawAnimation.begin().then("animation.dragon.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    /**
     * Short names that selectAndUseAbility uses to decide whether an ability may start.
     */
    public String getCurrentAnimation () {
        return switch (getCurrentAnimationState()) {
            case WALK -> "walk";
            case FLY -> "fly";
            case FIRE -> "fire";
            case BITE -> "bite";
            case SLASH -> "slash";
            case REST -> "rest";
            default -> "idle";
        };
    }

    /**
     * The death drop is the brain for the current sequence.
     */
    @Override
    public Item getCustomDrop() {
        return getBrainForSequence(getCurrentSequence());
    }


    /**
     * Sequence 3 gives the dream dragon brain, 4 the elderly one, and 5 or 6 the adult one;
     * anything else gives null, meaning no drop.
     */
    @Nullable
    public static Item getBrainForSequence(int sequence) {
        switch (sequence) {
            case 3:
                return ItemInit.DREAM_DRAGON_BRAIN.get();
            case 4:
                return ItemInit.ELDERLY_MIND_DRAGON_BRAIN.get();
            case 5:
            case 6:
                return ItemInit.ADULT_MIND_DRAGON_BRAIN.get();
                default:return null;
        }
    }

    /**
     * Runs the parent loot first, then adds the brain only for dragons with a pathway, so a
     * sequence-6 dragon spawned without one drops no brain.
     */
    @Override
    protected void dropCustomDeathLoot(@NotNull ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        Entity entity = source.getEntity();
        int looting = 0;
        if (entity instanceof LivingEntity lootingEntity) {
            looting = EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING);
        }

        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);


        if (this.getCurrentPathway() != null) {
            Item brain = getCustomDrop();
            if (brain != null) {
                this.spawnAtLocation(brain);
            }
        }
    }

    @Override
    public boolean shouldUseAbilities () {return true;}

    @Override
    public boolean hasCustomAbilities(){return true;}

    /**
     * Abilities start only while the dragon walks, flies or idles, never in an attack or rest
     * state.
     */
    @Override
    public void selectAndUseAbility() {
        String anim = getCurrentAnimation();
        if (!Set.of("walk", "fly", "idle").contains(anim)) return;
        super.selectAndUseAbility();
    }

    /**
     * Spectator dragons build their list from sequence thresholds, so a lower sequence adds more
     * abilities, while FRENZY appears only at 7, 6 and 5. Sequence 5 gets 8 entries; sequence 4
     * gets 12, as FRENZY drops out and five join; sequence 3 gets 15. Other pathways use
     * BeyonderUtil.getAbilities.
     */
    @Override
    public List<Item> getAbilities() {
        if (this.getCurrentPathway() == BeyonderClassInit.SPECTATOR.get()) {
            List<Item> abilityNames = new ArrayList<>();
            int sequence = this.getCurrentSequence();
            if (sequence <= 7) {
                abilityNames.add(ItemInit.AWE.get());
                abilityNames.add(ItemInit.PLACATE.get());
            }
            if (sequence == 7 || sequence == 6 || sequence == 5) {
                abilityNames.add(ItemInit.FRENZY.get());
            }
            if (sequence <= 6) {
                abilityNames.add(ItemInit.BATTLE_HYPNOTISM.get());
            }
            if (sequence <= 5) {
                abilityNames.add(ItemInit.GUIDANCE.get());
                abilityNames.add(ItemInit.ALTERATION.get());
                abilityNames.add(ItemInit.NIGHTMARE.get());
                abilityNames.add(ItemInit.DREAM_WALKING.get());
            }
            if (sequence <= 4) {
                abilityNames.add(ItemInit.PSYCHOLOGICAL_INVISIBILITY.get());
                abilityNames.add(ItemInit.APPLY_MANIPULATION.get());
                abilityNames.add(ItemInit.MANIPULATE_FONDNESS.get());
                abilityNames.add(ItemInit.MANIPULATE_EMOTION.get());
                abilityNames.add(ItemInit.MIND_STORM.get());
            }
            if (sequence <= 3) {
                abilityNames.add(ItemInit.CONSCIOUSNESS_STROLL.get());
                abilityNames.add(ItemInit.PLAGUE_STORM.get());
                abilityNames.add(ItemInit.DREAM_WEAVING.get());
            }
            return abilityNames;
        }
        return BeyonderUtil.getAbilities(this);
    }

    /**
     * Picks a texture from BeyonderUtil.getPositiveRandomInRange(6), then decides pathway and
     * sequence for adults only. Half of adults take the Spectator pathway and a sequence from a
     * roll of getPositiveRandomInRange(1000): up to 600 gives 6, up to 900 gives 5, up to 998
     * gives 4, and above that 3. The rest stay at sequence 6 without a pathway.
     */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);

        int textureRandom = (int) BeyonderUtil.getPositiveRandomInRange(6);
        this.setTextureChoice(textureRandom);

        if (!this.isBaby()) {
            int setSequence = 6;
            if (Math.random() > 0.5) {
                this.setPathway(BeyonderClassInit.SPECTATOR.get());
                int random = (int) BeyonderUtil.getPositiveRandomInRange(1000);
                if (random <= 600) {
                    this.setSequence(6);
                }
                else if (random <= 900) {
                    setSequence = 5;
                    this.setSequence(5);
                }
                else if (random <= 998){
                    setSequence = 4;
                    this.setSequence(4);
                }
                else {
                    setSequence = 3;
                    this.setSequence(3);
                }
            }
            else {
                this.setSequence(6);
            }
            // setSequence holds 6, 5, 4 or 3 here, and max and current health are set to 500, 800,
            // 1300 or 2000 to match.
            AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
            int newHealth = 300;
            if (setSequence == 6) {
                newHealth = 500;
            }
            if (setSequence == 5) {
                newHealth = 800;
            }
            if (setSequence == 4) {
                newHealth = 1300;
            }
            if (setSequence == 3) {
                newHealth = 2000;
            }
            if (maxHealth != null) {
                maxHealth.setBaseValue(newHealth);
                this.setHealth(newHealth);
            }
        }
        return result;
    }

    /**
     * Dragons at sequence 4 or stronger run the parent AI step only on every fifth tick.
     */
    @Override
    public void customServerAiStep() {
        if (getCurrentSequence() <= 4) {
            if (this.tickCount % 5 != 0) {
                return;
            }
        }
        super.customServerAiStep();
    }

    /**
     * Navigation is stubbed out: tick does nothing and both moveTo calls report failure, so no
     * path is ever followed by this navigation.
     */
    @Override
    protected PathNavigation createNavigation(Level world) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, world) {
            @Override
            public void tick() {}
            @Override
            public boolean moveTo(double x, double y, double z, double speed) {
                return false;
            }
            @Override
            public boolean moveTo(Entity entityIn, double speed) {
                return false;
            }
        };
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }

    /**
     * Open air costs nothing, blocked cells and fences are impassable (-1), and every other path
     * type uses the parent's cost.
     */
    @Override
    public float getPathfindingMalus(@NotNull PathType pathType) {
        if (pathType == PathType.OPEN) {
            return 0.0F;
        }
        else {
            return  pathType != PathType.BLOCKED && pathType != PathType.FENCE ? super.getPathfindingMalus(pathType) : -1.0F;
        }
    }

    /**
     * Allows 100-block drops while flying and 3 otherwise.
     */
    @Override
    public int getMaxFallDistance() {
        return this.getIsFlying() ? 100 : 3;
    }

    /**
     * Checks run cheapest first: Overworld only, never on flat worlds, a valid spawn block below,
     * then a 75% chance to reject, and finally a spawn box free of collisions and liquid. At most
     * a quarter of otherwise valid attempts succeed.
     */
    public static boolean checkDragonSpawnRules(EntityType<? extends DragonEntity> entityType, ServerLevelAccessor  level, MobSpawnType mobSpawnType, BlockPos pos, RandomSource random) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {return false;}
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {return false;}
        BlockState blockBelow = level.getBlockState(pos.below());
        if (!blockBelow.isValidSpawn(level, pos.below(), entityType)) {return false;}
        if (Math.random() < 0.75) {return false;}
        AABB spawnBox = entityType.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.getLevel().noCollision(spawnBox) && !level.getLevel().containsAnyLiquid(spawnBox);
    }

    /**
     * Always asks the parent to stop navigation.
     */
    @Override
    public boolean shouldStopNavigation () {return true;}

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
