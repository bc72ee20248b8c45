/*
 * Runs a large hostile mob on the server that cycles through three timed attacks (a ground slam, a
 * single large arrow and a four-arrow burst) and is removed after standing too long in daylight.
 * Each attack is a synced tick counter: a trigger sets it to 1 and zeros the other two, every
 * server tick advances it, damage lands at fixed hit ticks, and the finish sets a cooldown and may
 * chain into another attack. When no counter runs and the cooldown is zero, distance and health
 * choose the next attack. Counters, cooldown, fade progress and an animation id are synced entity
 * data, saved to NBT, and read by the GeckoLib predicate to pick the clip. Melee hits do nothing
 * because doHurtTarget returns false, so all damage comes from the slam and the arrows.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.item.BeyonderAbilities.SecretsSupplicant.MutationAuthorityMonsterCreation;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.world.worldgen.dimension.DimensionInit;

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

public class GiantSkeletonMob extends LOTMob implements GeoEntity {
    /**
     * Attack counters: 0 means that attack is not running, and a positive value is how many ticks
     * it has run, starting from 1 when triggered.
     */
    private static final EntityDataAccessor<Integer> SLAM_TICKS = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOT_TICKS = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOT_BURST_TICKS = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    /**
     * Holds a SkeletonAnimationState id rather than the enum, so clients can read it and fromId
     * can map it back.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    /**
     * Counts down by one per server tick and blocks the decision logic until it reaches 0.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    /**
     * Counts consecutive ticks spent in daylight with sky access; at FADE_DURATION the mob is
     * discarded.
     */
    private static final EntityDataAccessor<Integer> FADE_TICKS = SynchedEntityData.defineId(GiantSkeletonMob.class, EntityDataSerializers.INT);
    /**
     * Also the divisor for getFadeAlpha, so alpha reaches 0 on the same tick the mob is discarded.
     */
    private static final int FADE_DURATION = 200;


    /**
     * Durations are compared after the counter is incremented, so a slam triggered at 1 ends when
     * the counter reaches 30, 29 advances later.
     */
    private static final int SLAM_DURATION = 30;
    private static final int SHOOT_DURATION = 42 + 8;
    private static final int SHOOT_BURST_DURATION = 49 + 8;

    /**
     * Each hit tick must fall below its attack's duration or it never fires: slam 23 < 30, shoot
     * 37 < 50, and burst 38, 42, 47 and 53 are all < 57.
     */
    private static final int SLAM_HIT_TICK = 23;
    private static final int SHOOT_HIT_TICK = 34 + 3;
    private static final int BURST_HIT_TICK_1 = 35 + 3;
    private static final int BURST_HIT_TICK_2 = 39 + 3;
    private static final int BURST_HIT_TICK_3 = 44 + 3;
    private static final int BURST_HIT_TICK_4 = 50 + 3;

    /**
     * Used only by the single shot; the burst arrows use a fixed scale of 3.
     */
    private static final float ARROW_SCALE = 5.0F;

    public GiantSkeletonMob(EntityType<? extends LOTMob> entityType, Level level) {
        super(entityType, level);
        // A step height of 3 lets the mob walk up ledges up to three blocks high without jumping.
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(3);
    }

    /**
     * Attack damage is registered, but since doHurtTarget returns false the melee goal never deals
     * it; a follow range of 150 lets targeting reach far.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 180.0D)
            .add(Attributes.ATTACK_DAMAGE, 12.0D)
            .add(Attributes.ATTACK_SPEED, 2.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.35F)
            .add(Attributes.FOLLOW_RANGE, 150.0D)
            .build();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(SLAM_TICKS, 0);
        builder.define(SHOOT_TICKS, 0);
        builder.define(SHOOT_BURST_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, SkeletonAnimationState.IDLE.getId());
        builder.define(FADE_TICKS, 0);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.CORPSECOLLECTOR.get();
    }

    @Override
    public int getCurrentSequence() {
        return 5;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.3D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level) {
            // Overriding createPathFinder is where the node evaluator is built, so assigning the
            // custom one to nodeEvaluator here makes the whole navigation use it.
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                this.nodeEvaluator = new WalkNodeEvaluator() {
                    @Override
                    public void prepare(PathNavigationRegion level, Mob mob) {
                        super.prepare(level, mob);
                        if (mob.level().dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
                            this.entityWidth = Mth.floor(1);
                            this.entityHeight = Mth.floor(1);
                        }
                    }
                };
                return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
            }
        };
    }

    @Override
    public boolean doHurtTarget(Entity entity) {
        return false;
    }

    /**
     * Shared by all three damage sources with base values of 20 for arrows and 40 for the slam;
     * without Weakness the base passes through unchanged.
     */
    private float applyWeaknessModifier(float damage) {
        MobEffectInstance weakness = this.getEffect(MobEffects.WEAKNESS);
        if (weakness == null) {
            return damage;
        }

        // Amplifier 0 is weakness level 1. The reduction is level/3 of 50%, capped at 50%. For
        // example, level 1 gives about 16.7% and level 3 or higher gives 50%. The reduction is
        // applied to the same base damage used when not weakened.
        int level = weakness.getAmplifier() + 1;
        // Worked case: amplifier 1 is level 2, so 2 / 3 * 0.5 is about 0.333 and a 40 slam becomes
        // about 26.7.
        float reductionFactor = Math.min(level / 3.0F, 1.0F) * 0.5F;
        return damage * (1.0F - reductionFactor);
    }

    /**
     * Aims at a point one block above the top of the target's bounding box, from an origin one
     * block times scaleSize() below eye height. The yaw and pitch convert the normalized direction
     * to degrees for the initial placement, then shoot sets the flight at power 12 with inaccuracy
     * 0.1. Pickup is disallowed so the arrow cannot be collected.
     */
    private void spawnArrowAt(LivingEntity target) {
        Vec3 origin = new Vec3(getX(), getEyeY() - 1f * scaleSize(), getZ());
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() + 1, 0);
        Vec3 direction = targetCenter.subtract(origin).normalize();

        // Spawn arrow 5 blocks in front of the skeleton
        Vec3 spawnPos = origin.add(direction.scale(5.0));

        double horizontalDist = direction.horizontalDistance();
        float yaw = (float) (Mth.atan2(direction.x, direction.z) * (180.0F / (float) Math.PI));
        float pitch = (float) (Mth.atan2(direction.y, horizontalDist) * (180.0F / (float) Math.PI));

        Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), null);
        arrow.setOwner(this);
        arrow.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, yaw, pitch);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        // Damage is 20 after Weakness, multiplied by scaleSize().
        arrow.setBaseDamage(applyWeaknessModifier(20) * scaleSize());
        arrow.shoot(direction.x, direction.y, direction.z, 12.0F, 0.1F);
        BeyonderUtil.setScale(arrow, ARROW_SCALE);
        level().addFreshEntity(arrow);
    }

    /**
     * Same construction as spawnArrowAt but aimed at the target's mid-height, shot at power 10 and
     * scaled to 3; base damage is the same 20, so it differs only in aim, speed and size.
     */
    private void spawnWeakerArrowAt(LivingEntity target) {
        Vec3 origin = new Vec3(getX(), getEyeY() - 1f * scaleSize(), getZ());
        Vec3 targetCenter = target.position().add(0, target.getBbHeight() / 2, 0);
        Vec3 direction = targetCenter.subtract(origin).normalize();

        // Spawn arrow 5 blocks in front of the skeleton
        Vec3 spawnPos = origin.add(direction.scale(5.0));

        double horizontalDist = direction.horizontalDistance();
        float yaw = (float) (Mth.atan2(direction.x, direction.z) * (180.0F / (float) Math.PI));
        float pitch = (float) (Mth.atan2(direction.y, horizontalDist) * (180.0F / (float) Math.PI));

        Arrow arrow = new Arrow(level(), this, new ItemStack(Items.ARROW), null);
        arrow.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, yaw, pitch);
        arrow.pickup = AbstractArrow.Pickup.DISALLOWED;
        arrow.setOwner(this);
        arrow.setBaseDamage(applyWeaknessModifier(20) * scaleSize());
        arrow.shoot(direction.x, direction.y, direction.z, 10.0F, 0.1F);
        BeyonderUtil.setScale(arrow, 3.0F);
        level().addFreshEntity(arrow);
    }

    @Override
    public void tick() {
        // All attack and fade logic runs on the server only; clients just run the base tick and
        // render from the synced values.
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        handleDaylightFade();
        // The fade step can discard the mob, so attacks stop here on the tick it is removed.
        if (isRemoved()) {
            return;
        }
        LivingEntity target = this.getTarget();

        if (target != null) {
            forceLookAtEntity(target);
        }

        // The cooldown stops at 0 and never goes negative; it also ticks down during an attack,
        // though each attack's finish overwrites it.
        if (getAttackCooldown() >= 1) {
            setAttackCooldown(getAttackCooldown() - 1);
        }

        // Slam
        int slamTicks = getSlamTicks();
        if (slamTicks > 0) {
            // Slowness is reapplied every tick an attack runs, so the mob is slowed throughout
            // each attack.
            BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SLOWDOWN, 5, 9, false, false);
            // The counter is advanced before the hit check, so the first pass after a trigger
            // already reads 2.
            slamTicks++;
            setSlamTicks(slamTicks);

            if (slamTicks == SLAM_HIT_TICK) {
                // The ring is placed one block above the surface found at the mob's column, not at
                // its feet.
                double surfaceY = BeyonderUtil.findSurfaceY(this, getX(), getZ(), level().dimension());
                double particleY = surfaceY + 1;
                double radius = 10.0;
                int particleCount = 40;

                // circle of particles around the skeleton, one block above the surface
                for (int i = 0; i < particleCount; i++) {
                    // Forty points spread evenly at 2π / 40, 9 degrees apart, on a circle of
                    // radius 10.
                    double angle = (2 * Math.PI / particleCount) * i;
                    double x = getX() + Math.cos(angle) * radius;
                    double z = getZ() + Math.sin(angle) * radius;
                    BeyonderUtil.sendParticles(this, ParticleTypes.EXPLOSION_EMITTER, x, particleY, z);
                }

                // The hit region is a 20 by 8 by 20 box from 2 below the feet to 6 above, centred
                // on the mob.
                AABB hitBox = new AABB(
                    getX() - radius, getY() - 2, getZ() - radius,
                    getX() + radius, getY() + 6, getZ() + radius
                );

                // Candidates come from getNonAlliesNearby with radius 10 cast from the double;
                // undead are skipped, and each hit takes 40 after Weakness times scaleSize() plus
                // a 25 stun.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, (int) radius)) {
                    if (BeyonderUtil.isUndead(living)) continue;
                    if (living.getBoundingBox().intersects(hitBox)) {
                        living.hurt(BeyonderUtil.genericSource(this, living), applyWeaknessModifier(40) * scaleSize());
                        BeyonderUtil.applyStun(living, 25);
                    }
                }

                level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0F, BeyonderUtil.getRandomInRange(3f));
            }

            // After a slam the cooldown is set to 30, but with a target the mob chains at once
            // into a ranged attack, since the triggers do not check the cooldown: Math.random() >
            // 0.3 gives about 70% single shot and 30% burst. Because the shoot block runs later in
            // this same tick, a chained shot already advances to 2 now.
            if (slamTicks >= SLAM_DURATION) {
                setSlamTicks(0);
                setAttackCooldown(30);
                if (target != null) {
                    if (Math.random() > 0.3) {
                        triggerShoot();
                    } else {
                        triggerShootBurst();
                    }
                } else {
                    setAnimationState(SkeletonAnimationState.IDLE);
                }
            }
        }

        // Shoot
        int shootTicks = getShootTicks();
        if (shootTicks > 0) {
            BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SLOWDOWN, 5, 9, false, false);
            shootTicks++;
            setShootTicks(shootTicks);

            // The single arrow fires only if a target still exists at tick 37; otherwise the
            // animation plays out with no shot.
            if (shootTicks == SHOOT_HIT_TICK && target != null) {
                spawnArrowAt(target);
                level().playSound(this, this.getOnPos(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 2.0F, BeyonderUtil.getRandomInRange(3f));
            }

            // Ends with cooldown 30. If the target is closer than 12 blocks a slam follows; since
            // the slam block already ran this tick, that slam first advances on the next tick.
            if (shootTicks >= SHOOT_DURATION) {
                setShootTicks(0);
                setAttackCooldown(30);
                if (target != null && target.distanceTo(this) < 12f) {
                    triggerSlam();
                } else {
                    setAnimationState(target != null ? SkeletonAnimationState.WALK : SkeletonAnimationState.IDLE);
                }
            }
        }

        // Burst
        int burstTicks = getShootBurstTicks();
        if (burstTicks > 0) {
            BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SLOWDOWN, 5, 9, false, false);
            burstTicks++;
            setShootBurstTicks(burstTicks);

            // Four arrows at 38, 42, 47 and 53, gaps of 4, 5 and 6 ticks, each skipped if the
            // target is gone.
            if (target != null && (burstTicks == BURST_HIT_TICK_1 || burstTicks == BURST_HIT_TICK_2 || burstTicks == BURST_HIT_TICK_3 || burstTicks == BURST_HIT_TICK_4)) {
                spawnWeakerArrowAt(target);
                level().playSound(this, this.getOnPos(), SoundEvents.ARROW_SHOOT, SoundSource.HOSTILE, 2.0F, BeyonderUtil.getRandomInRange(3f));
            }

            // The burst is the only attack that never chains, and it sets the longest cooldown,
            // 50.
            if (burstTicks >= SHOOT_BURST_DURATION) {
                setShootBurstTicks(0);
                setAttackCooldown(50);
                setAnimationState(target != null ? SkeletonAnimationState.WALK : SkeletonAnimationState.IDLE);
            }
        }

        // Decision logic
        boolean isActing = getSlamTicks() > 0 || getShootTicks() > 0 || getShootBurstTicks() > 0;
        // Within 10 blocks the choice is always a slam. Farther out, above 50% health,
        // Math.random() > 0.4 gives about 60% single shot and 40% burst; at 50% or below, > 0.8
        // gives about 20% single and 80% burst.
        if (!isActing && target != null && getAttackCooldown() == 0) {
            double dist = distanceTo(target);
            if (dist <= 10) {
                triggerSlam();
            } else if (BeyonderUtil.getPercentHealthInt(this) > 50) {
                if (Math.random() > 0.4) {
                    triggerShoot();
                } else {
                    triggerShootBurst();
                }
            } else {
                if (Math.random() > 0.8) {
                    triggerShoot();
                } else {
                    triggerShootBurst();
                }
            }
        }

        // Movement animation
        if (getSlamTicks() == 0 && getShootTicks() == 0 && getShootBurstTicks() == 0) {
            updateMovementAnimation();
        }
    }

    /**
     * Daylight means daytime with the block at eye height able to see the sky; a covered mob
     * counts as shaded.
     */
    private boolean isInDaylight() {
        return level().isDay()
            && level().canSeeSky(BlockPos.containing(this.getX(), this.getEyeY(), this.getZ()));
    }

    /**
     * For mobs that Monsters.isMade reports as made, the counter is held at 0 and they never fade.
     * Otherwise each daylight tick adds 1 and the mob is discarded at 200, 10 seconds at 20 ticks
     * per second; any shaded tick resets the count, so the 200 ticks must be consecutive.
     */
    private void handleDaylightFade() {
        if (MutationAuthorityMonsterCreation.Monsters.isMade(this)) {
            if (this.getFadeTicks() != 0) {
                this.setFadeTicks(0);
            }
            return;
        }

        if (isInDaylight()) {
            int fade = this.getFadeTicks() + 1;
            this.setFadeTicks(fade);

            if (fade >= FADE_DURATION) {
                this.discard();
            }
        }
        else if (this.getFadeTicks() != 0) {
            this.setFadeTicks(0);
        }
    }

    public int getFadeTicks() {
        return this.entityData.get(FADE_TICKS);
    }

    public void setFadeTicks(int value) {
        this.entityData.set(FADE_TICKS, value);
    }

    public boolean isFading() {
        return this.getFadeTicks() > 0;
    }

    public float getFadeAlpha() {
        // Maps 0 ticks to 1, 100 to 0.5 and 200 to 0; the clamp keeps values above 200 or below 0,
        // such as ones read from NBT, inside 0 to 1.
        return Mth.clamp(1f - ((float) this.getFadeTicks() / (float) FADE_DURATION), 0f, 1f);
    }

    /**
     * Each trigger zeros the other two counters so at most one attack runs, and none of them
     * checks the cooldown, so callers can start an attack at any time.
     */
    public void triggerSlam() {
        setShootTicks(0);
        setShootBurstTicks(0);
        setSlamTicks(1);
        setAnimationState(SkeletonAnimationState.SLAM);
    }

    public void triggerShoot() {
        setSlamTicks(0);
        setShootBurstTicks(0);
        setShootTicks(1);
        setAnimationState(SkeletonAnimationState.SHOOT);
    }

    public void triggerShootBurst() {
        setSlamTicks(0);
        setShootTicks(0);
        setShootBurstTicks(1);
        setAnimationState(SkeletonAnimationState.SHOOT_BURST);
    }

    private void updateMovementAnimation() {
        // This is the squared horizontal speed, so 0.0001 means 0.01 blocks per tick.
        double horizontalSpeed = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeed > 0.0001) {
            setAnimationState(SkeletonAnimationState.WALK);
        } else {
            setAnimationState(SkeletonAnimationState.IDLE);
        }
    }

    public int getSlamTicks() {
        return this.entityData.get(SLAM_TICKS);
    }

    public void setSlamTicks(int value) {
        this.entityData.set(SLAM_TICKS, value);
    }

    public int getShootTicks() {
        return this.entityData.get(SHOOT_TICKS);
    }

    public void setShootTicks(int value) {
        this.entityData.set(SHOOT_TICKS, value);
    }

    public int getShootBurstTicks() {
        return this.entityData.get(SHOOT_BURST_TICKS);
    }

    public void setShootBurstTicks(int value) {
        this.entityData.set(SHOOT_BURST_TICKS, value);
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int value) {
        this.entityData.set(ATTACK_COOLDOWN, value);
    }

    /**
     * An unknown id falls back to IDLE through fromId.
     */
    public SkeletonAnimationState getCurrentAnimationState() {
        return SkeletonAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(SkeletonAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isSlamming() {
        return getSlamTicks() > 0;
    }

    public boolean isShooting() {
        return getShootTicks() > 0;
    }

    public boolean isBurstShooting() {
        return getShootBurstTicks() > 0;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("SlamTicks", getSlamTicks());
        compound.putInt("ShootTicks", getShootTicks());
        compound.putInt("ShootBurstTicks", getShootBurstTicks());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("FadeTicks", this.getFadeTicks());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        // getInt returns 0 for absent keys, so data without these entries loads with no attack
        // running, no cooldown, no fade and the IDLE state.
        super.readAdditionalSaveData(compound);
        setSlamTicks(compound.getInt("SlamTicks"));
        setShootTicks(compound.getInt("ShootTicks"));
        setShootBurstTicks(compound.getInt("ShootBurstTicks"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setAnimationState(SkeletonAnimationState.fromId(compound.getInt("AnimationState")));
        this.setFadeTicks(compound.getInt("FadeTicks"));
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with zero transition ticks, so clips switch the moment the synced state
        // changes.
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    /**
     * Runs on each animation update and maps the synced state to a clip; the burst plays at 1.5
     * times speed, the attack clips play once, walk and idle loop, and every branch returns
     * CONTINUE.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        SkeletonAnimationState current = getCurrentAnimationState();

        switch (current) {
            case WALK -> {
                state.getController().setAnimationSpeed(1.0);
                state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
            case SLAM -> {
                state.getController().setAnimationSpeed(1.0);
                state.getController().setAnimation(RawAnimation.begin().then("slam", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case SHOOT -> {
                state.getController().setAnimationSpeed(1.0);
                state.getController().setAnimation(RawAnimation.begin().then("shoot", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case SHOOT_BURST -> {
                state.getController().setAnimationSpeed(1.5);
                state.getController().setAnimation(RawAnimation.begin().then("shootburst", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimationSpeed(1.0);
                state.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    /**
     * One cache per entity instance, returned to GeckoLib through getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * The ids are synced and saved to NBT, so changing an id changes what stored and in-flight
     * values mean.
     */
    public enum SkeletonAnimationState {
        IDLE(0), WALK(1), SLAM(2), SHOOT(3), SHOOT_BURST(4);

        private final int id;

        SkeletonAnimationState(int id) {
            this.id = id;
        }

        public static SkeletonAnimationState fromId(int id) {
            for (SkeletonAnimationState s : values()) {
                if (s.id == id) {
                    return s;
                }
            }
            return IDLE;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Allows spawns only in the overworld at night, then passes about 2% of the remaining checks,
     * and only where the position and the block above are both air; every other dimension is
     * refused.
     */
    public static boolean checkSkeletonSpawnRules(
        EntityType<? extends GiantSkeletonMob> entityType,
        ServerLevelAccessor level,
        MobSpawnType spawnType,
        BlockPos pos,
        RandomSource random
    ) {
        if (level.getLevel().dimension() == Level.OVERWORLD) {
            if (level.getLevel().isDay()) {
                return false;
            }
            // Uses Math.random() rather than the supplied RandomSource, so the roll does not
            // follow the world's random stream.
            if (Math.random() > .02) {
                return false;
            }
            return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
        }
        return false;
    }
}
