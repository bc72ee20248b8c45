/*
 * Runs a hostile water mob whose server-side tick runs a small combat state machine with three
 * timed actions: a dash, an ink cloud and an electrocution burst. Dash and ink counters are synced
 * entity data, while electrocution and the contact-hit cooldown are counters in persistent data.
 * Each tick decrements the counters, applies a counter's effects when it reaches set values, and
 * picks a new action once every counter and the attack cooldown are at zero. The synced animation
 * id feeds the GeckoLib predicate, and the synced body-rotation floats track the swim heading.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Sailor.StarOfLightning;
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

public class LavosSquidMob extends LOTMob implements GeoEntity {
    private static final float ROTATION_RETURN_SPEED = 0.02f;
    /**
     * Synced counters and angles, registered with defaults in defineSynchedData; the tick logic
     * writes them on the server only, since tick returns early on the client.
     */
    private static final EntityDataAccessor<Integer> DASH_TICKS = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> INK_TICKS = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TIME_OUT_OF_WATER = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.INT);
    /**
     * Each body angle has an _O twin, which tick fills with the previous value before updating, so
     * the last two values are always available.
     */
    private static final EntityDataAccessor<Float> X_BODY_ROT = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> X_BODY_ROT_O = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> Z_BODY_ROT = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> Z_BODY_ROT_O = SynchedEntityData.defineId(LavosSquidMob.class, EntityDataSerializers.FLOAT);
    /**
     * A dash runs 28 ticks and its impulse fires when 12 remain, i.e. on the 16th tick after
     * triggerDash.
     */
    private static final int DASH_DURATION = 28;
    private static final int DASH_HIT_TICKS_LEFT = 12;
    /**
     * An ink cloud runs 15 ticks, and its blinding and particles run while more than 4 ticks
     * remain.
     */
    private static final int INK_DURATION = 15;
    private static final int INK_HIT_TICKS_LEFT = 8;
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public LavosSquidMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Vanilla smooth-swimming control: up to 85° pitch and 10° yaw change per tick, speed
        // modifier 0.02 in water and 0.1 outside, with gravity applied.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02F, 0.1F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // Zero malus means water cells cost nothing extra when the navigation plans a path.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 90D)
            .add(Attributes.ATTACK_DAMAGE, 5D)
            .add(Attributes.ATTACK_SPEED, 2D)
            .add(Attributes.MOVEMENT_SPEED, 0.35F)
            .add(Attributes.FOLLOW_RANGE, 100D)
            .add(NeoForgeMod.SWIM_SPEED, 1.8)
            .build();
    }

    /**
     * Spawn-rule check that passes only when the spawn position holds water; the caller is not
     * shown here.
     */
    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> animal, LevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    /**
     * Rejects the spot unless the mob's own block is water, then also requires that the current
     * bounding box collides with nothing.
     */
    public boolean checkSpawnObstruction(LevelReader level) {
        BlockPos pos = this.blockPosition();
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        AABB spawnBox = this.getBoundingBox();
        return level.noCollision(this, spawnBox);
    }

    /**
     * Water-bound navigation keeps pathing inside water, matching the zero water malus set in the
     * constructor.
     */
    protected PathNavigation createNavigation(Level pLevel) {
        return new WaterBoundPathNavigation(this, pLevel);
    }

    @Override
    public void handleDamageEvent(DamageSource source) {
        // Any lightning-bolt damage type, or any message id containing "lightning", is dropped
        // before the superclass handles the event. This covers the bolts and sparks this mob
        // produces itself.
        if (source.is(DamageTypes.LIGHTNING_BOLT) || source.getMsgId().contains("lightning")) {
            return;
        }
        super.handleDamageEvent(source);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DASH_TICKS, 0);
        builder.define(INK_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        // The animation state starts as SWIM, so a fresh mob plays the looping swim animation.
        builder.define(ANIMATION_STATE, SquidAnimationState.SWIM.getId());
        builder.define(TIME_OUT_OF_WATER, 0);
        builder.define(X_BODY_ROT, 0f);
        builder.define(X_BODY_ROT_O, 0f);
        builder.define(Z_BODY_ROT, 0f);
        builder.define(Z_BODY_ROT_O, 0f);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public int getCurrentSequence() {
        return 8;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    /**
     * TryFindWaterGoal has the top priority so a beached squid heads back to water first. Targets
     * are whoever hurt it first, then the nearest player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(5, new RandomSwimmingGoal(this, 0.3, 200));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6f));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Returns false so vanilla melee never lands. Contact damage comes instead from the proximity
     * check in tick.
     */
    @Override
    public boolean doHurtTarget(Entity pEntity) {
        return false;
    }

    @Override
    public boolean isPushedByFluid() {
        return false;
    }

    @Override
    public boolean canBeLeashed() {
        return false;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource pDamageSource, boolean pRecentlyHit) {
        // Looting level computed from the killer's main-hand item; the blood item below is dropped
        // once per death after the superclass drops.
        int i = pDamageSource.getEntity() instanceof LivingEntity livingentity ? EnchantmentInit.getLevel(livingentity.getMainHandItem(), Enchantments.LOOTING) : 0;
        super.dropCustomDeathLoot(serverLevel, pDamageSource, pRecentlyHit);
        this.spawnAtLocation(ItemInit.LAVOS_SQUID_BLOOD.get());
    }

    public float getXBodyRot() {
        return entityData.get(X_BODY_ROT);
    }

    public void setXBodyRot(float rot) {
        entityData.set(X_BODY_ROT, rot);
    }

    public float getXBodyRotO() {
        return entityData.get(X_BODY_ROT_O);
    }

    public void setXBodyRotO(float rot) {
        entityData.set(X_BODY_ROT_O, rot);
    }

    public float getZBodyRot() {
        return entityData.get(Z_BODY_ROT);
    }

    public void setZBodyRot(float rot) {
        entityData.set(Z_BODY_ROT, rot);
    }

    public float getZBodyRotO() {
        return entityData.get(Z_BODY_ROT_O);
    }

    public void setZBodyRotO(float rot) {
        entityData.set(Z_BODY_ROT_O, rot);
    }

    @Override
    public void travel(@NotNull Vec3 pTravelVector) {
        // While under its own AI in water, swimming replaces vanilla travel. During a dash no
        // input is added and velocity decays by 0.88 per tick: a 2.5 impulse falls to about 0.54
        // after 12 ticks (2.5 × 0.88^12 ≈ 2.5 × 0.216).
        if (this.isEffectiveAi() && this.isInWater()) {
            if (this.isDashing()) {
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(this.getDeltaMovement().scale(0.88D));
            } else {
                // Outside a dash the input adds only 0.004 acceleration and velocity keeps 75% per
                // tick, so ordinary swimming stays slow next to the dash impulse.
                this.moveRelative(0.004f, pTravelVector);
                this.move(MoverType.SELF, this.getDeltaMovement());
                this.setDeltaMovement(this.getDeltaMovement().scale(0.75D));
            }
        } else {
            super.travel(pTravelVector);
        }
    }

    /**
     * Draws a short side spark. Its direction is the main direction plus a random offset of up to
     * ±1 per axis, normalized, and it advances 0.2 per step with one particle per step.
     */
    private void generateBranch(Vec3 start, Vec3 mainDirection, RandomSource random, int length) {
        Vec3 current = start;
        Vec3 branchDir = new Vec3(
            mainDirection.x + (random.nextDouble() - 0.5) * 2.0,
            mainDirection.y + (random.nextDouble() - 0.5) * 2.0,
            mainDirection.z + (random.nextDouble() - 0.5) * 2.0
        ).normalize();
        for (int i = 0; i < length; i++) {
            current = current.add(branchDir.scale(0.2));
            if (this.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    current.x, current.y, current.z,
                    1, 0.03, 0.03, 0.03, 0.01);
            }
        }
    }

    /**
     * Draws a jagged spark line from start toward end, in steps of 0.3 blocks truncated to a whole
     * count: 6 blocks gives 20 segments. Each step adds up to ±0.2 of jitter per axis. The jitter
     * accumulates, so the trail can drift, and a final burst of 5 particles marks the exact end
     * point.
     */
    private void generateLightningSparkPath(Vec3 start, Vec3 end) {
        Vec3 current = start;
        Vec3 direction = end.subtract(start);
        double totalDistance = direction.length();
        direction = direction.normalize();
        double segmentLength = 0.3;
        int segments = (int)(totalDistance / segmentLength);
        RandomSource random = this.level().getRandom();
        for (int i = 0; i < segments; i++) {
            double offsetX = (random.nextDouble() - 0.5) * 0.4;
            double offsetY = (random.nextDouble() - 0.5) * 0.4;
            double offsetZ = (random.nextDouble() - 0.5) * 0.4;
            Vec3 next = current.add(
                direction.x * segmentLength + offsetX,
                direction.y * segmentLength + offsetY,
                direction.z * segmentLength + offsetZ
            );
            if (this.level() instanceof ServerLevel serverLevel) {
                // Each segment emits two particles at the point it starts from: a wider, moving
                // one and a tighter, still one.
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    current.x, current.y, current.z,
                    2, 0.05, 0.05, 0.05, 0.01);
                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    current.x, current.y, current.z,
                    1, 0.02, 0.02, 0.02, 0.0);
            }
            current = next;
            // There is a 20% branch chance per segment, skipped for the last three segments so
            // branches don't sprout at the impact point.
            if (random.nextFloat() < 0.2 && i < segments - 3) {
                generateBranch(current, direction, random, 2);
            }
        }
        if (this.level() instanceof ServerLevel serverLevel) {
            serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                end.x, end.y, end.z,
                5, 0.1, 0.1, 0.1, 0.05);
        }
    }

    @Override
    public void tick() {
        // The previous angles are stored before super.tick and before the rotation update at the
        // end, so the _O values hold last tick's angles.
        this.setXBodyRotO(this.getXBodyRot());
        this.setZBodyRotO(this.getZBodyRot());
        super.tick();
        if (this.level().isClientSide()) {
            return;
        }
        LivingEntity target = this.getTarget();
        // The contact-hit cooldown counts down to 0, after which the proximity hit below may fire
        // again.
        if (this.getPersistentData().getInt("justHitTarget") >= 1) {
            this.getPersistentData().putInt("justHitTarget", this.getPersistentData().getInt("justHitTarget") - 1);
        }
        // Read before decrementing, so the action check further down sees this tick's starting
        // value. On the tick the counter drops from 1 to 0, no new action starts yet.
        int electrocutionTicks = this.getPersistentData().getInt("lavosElectrocution");
        // While electrocuting, the squid paralyses itself and keeps its attack cooldown at 3,
        // which holds off other actions. With the counter starting at 100, values 100 down to 40
        // (61 ticks) only show charging particles.
        if (electrocutionTicks >= 1) {
            BeyonderUtil.applyParalysis(this, 4);
            this.setAttackCooldown(3);
            this.getPersistentData().putInt("lavosElectrocution", electrocutionTicks - 1);
            if (electrocutionTicks >= 40) {
                StarOfLightning.summonLightningParticles(this);
            } else if (this.tickCount % 3 == 0) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 20f)) {
                    if (living instanceof LavosSquidMob) {
                        continue;
                    }
                    if (!living.isInWaterOrBubble() && !this.getSensing().hasLineOfSight(living)) {
                        continue;
                    }
                    BeyonderUtil.applyParalysis(living, 20);
                    generateLightningSparkPath(this.getOnPos().getCenter(), living.getOnPos().getCenter());
                    // Damage falls with distance as 15 minus the distance: a victim 5 blocks away
                    // takes 10.
                    living.hurt(BeyonderUtil.lightningSource(this, living), 15f - this.distanceTo(living));
                }
            }
        }
        // The contact hit needs a target and an expired hit cooldown. The look-at is also only
        // forced while that cooldown is 0.
        if (target != null && this.getPersistentData().getInt("justHitTarget") == 0) {
            // Reach scales with the mob's size: at scale 1 any target within 3 blocks takes 10
            // damage and 6 ticks of paralysis.
            if (this.distanceTo(target) <= 3f * this.scaleSize()) {
                target.hurt(BeyonderUtil.genericSource(this, target), 10);
                BeyonderUtil.applyParalysis(target, 6);
                float bbHeight = target.getBbHeight();
                float bbWidth = target.getBbWidth();
                // There are at least 15 sparks, more for big targets. A 0.6 × 1.8 player gives
                // (0.6 + 1.8) × 3 = 7.2, so 15 are used.
                int particleCount = (int) Math.max(15, (bbWidth + bbHeight) * 3f);
                double targetX = target.getX();
                double targetY = target.getY();
                double targetZ = target.getZ();
                Random random = new Random();
                if (level() instanceof ServerLevel serverLevel) {
                    for (int i = 0; i < particleCount; i++) {
                        double offsetX = (random.nextDouble() * 2 - 1) * (bbWidth / 2f);
                        double offsetY = random.nextDouble() * bbHeight;
                        double offsetZ = (random.nextDouble() * 2 - 1) * (bbWidth / 2f);
                        serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK, targetX + offsetX, targetY + offsetY, targetZ + offsetZ, 0, 0, 0, 0, 0);
                    }
                }
                // A 15-tick gap between contact hits.
                this.getPersistentData().putInt("justHitTarget", 15);
            }
            this.forceLookAtEntity(target);
        }
        if (this.getAttackCooldown() >= 1) {
            this.setAttackCooldown(this.getAttackCooldown() - 1);
        }
        int dashTicks = getDashTicks();
        if (dashTicks > 0) {
            dashTicks--;
            setDashTicks(dashTicks);
            // The impulse fires once per dash. It goes toward the target at speed 2.5, or else
            // toward the navigation goal or the look direction at 1.2. hurtMarked makes the new
            // velocity get sent to clients.
            if (dashTicks == DASH_HIT_TICKS_LEFT) {
                if (target != null) {
                    Vec3 toTarget = target.position().subtract(this.position()).normalize();
                    this.setDeltaMovement(toTarget.scale(2.5));
                } else {
                    BlockPos navTarget = this.getNavigation().getTargetPos();
                    if (navTarget != null) {
                        Vec3 toNav = Vec3.atCenterOf(navTarget).subtract(position()).normalize();
                        this.setDeltaMovement(toNav.scale(1.2));
                    } else {
                        this.setDeltaMovement(this.getLookAngle().scale(1.2));
                    }
                }
                this.hurtMarked = true;
                level().playSound(this, this.getOnPos(), SoundEvents.PLAYER_SPLASH, SoundSource.HOSTILE, 3, BeyonderUtil.getRandomInRange(3f));
            }
            // After a dash ends, 30 ticks pass before the next action can be chosen.
            if (dashTicks == 0) {
                this.setAttackCooldown(30);
                setAnimationState(SquidAnimationState.SWIM);
            }
        }
        int inkTicks = this.getInkTicks();
        if (inkTicks > 0) {
            // Inking roots the squid in place for the whole cloud.
            BeyonderUtil.applyParalysis(this, 2);
            inkTicks--;
            setInkTicks(inkTicks);
            // For remaining values 14 down to 5 (10 ticks), non-allies within 8 blocks get 60
            // ticks of blindness at amplifier 1. Ink spheres of radius 1 to 6 are also spawned,
            // each with 6 particles per unit of radius.
            if (inkTicks > 4) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 8f)) {
                    BeyonderUtil.applyMobEffect(living, MobEffects.BLINDNESS, 60, 1, false, false);
                }
                if (level() instanceof ServerLevel serverLevel) {
                    Vec3 spawnPos = this.getOnPos().getCenter();
                    for (int i = 1; i < 7; i++) {
                        BeyonderUtil.spawnParticlesInSphere(serverLevel, spawnPos.x, spawnPos.y, spawnPos.z, i, i * 6, 0f, 0f, 0f, ParticleTypes.SQUID_INK);
                    }
                }
                level().playSound(this, this.getOnPos(), SoundEvents.PLAYER_SPLASH_HIGH_SPEED, SoundSource.HOSTILE, 3, BeyonderUtil.getRandomInRange(3f));
            }
            // Ink has the longest recovery, a 60-tick cooldown.
            if (inkTicks == 0) {
                this.setAttackCooldown(60);
                setAnimationState(SquidAnimationState.SWIM);
            }
        }
        boolean isActing = this.getDashTicks() > 0 || this.getInkTicks() > 0;
        // A new action starts only when no dash or ink runs, the cooldown is 0 and electrocution
        // was 0 at the start of this tick. At 10 or more blocks the squid dashes 70% of the time.
        // At 7 or less it inks 70% of the time. Every other case, including the 7–10 range,
        // electrocutes. With no target it dashes whenever the cooldown allows, which is every 31
        // ticks or so.
        if (!isActing && this.getAttackCooldown() == 0 && electrocutionTicks == 0) {
            if (target != null) {
                double dist = this.distanceTo(target);
                if (dist >= 10 && Math.random() > 0.3) {
                    this.triggerDash();
                } else if (dist <= 7 && Math.random() > 0.3) {
                    this.triggerInk();
                } else {
                    this.triggerElectrocution();
                }
            } else {
                this.triggerDash();
            }
        }
        if (this.getDashTicks() == 0 && this.getInkTicks() == 0) {
            updateMovementAnimation();
        }
        // Out-of-water time resets on entering water or a bubble column. After 100 ticks dry, the
        // squid takes 2 dry-out damage on ticks whose count is a multiple of 20.
        if (!this.isInWater() && !this.isInWaterOrBubble()) {
            this.setTimeOutOfWater(this.getTimeOutOfWater() + 1);
            if (this.getTimeOutOfWater() > 100 && this.tickCount % 20 == 0) {
                this.hurt(this.damageSources().dryOut(), 2f);
            }
        } else {
            this.setTimeOutOfWater(0);
        }
        // In water, body yaw eases 10% per tick toward the heading of the velocity, converted from
        // radians by 57.295776. Roll builds up at 3π/2 (4.712389) per block of horizontal speed.
        // Pitch eases 10% toward the velocity's angle from vertical.
        if (this.isInWaterOrBubble()) {
            Vec3 delta = this.getDeltaMovement();
            double horizontalDist = delta.horizontalDistance();
            this.yBodyRot += Mth.wrapDegrees(-((float)Mth.atan2(delta.x, delta.z)) * 57.295776f - this.yBodyRot) * 0.1f;
            this.setYRot(this.yBodyRot);
            this.setZBodyRot(this.getZBodyRot() + 4.712389f * (float) horizontalDist);
            this.setXBodyRot(this.getXBodyRot() + (-((float)Mth.atan2(horizontalDist, delta.y)) * 57.295776f - this.getXBodyRot()) * 0.1f);
        }
    }

    /**
     * The trigger methods keep the actions exclusive: each clears the other counters before
     * starting its own. They can be called from outside tick and override a running action.
     */
    public void triggerDash() {
        this.setInkTicks(0);
        this.setDashTicks(DASH_DURATION);
        this.setAnimationState(SquidAnimationState.DASH);
    }

    public void triggerInk() {
        this.setDashTicks(0);
        this.setInkTicks(INK_DURATION);
        this.setAnimationState(SquidAnimationState.INK);
    }

    public void triggerElectrocution() {
        this.setDashTicks(0);
        this.setInkTicks(0);
        // Electrocution has no synced counter or animation state. It is held in persistent data,
        // starting at 100 ticks.
        this.getPersistentData().putInt("lavosElectrocution", 100);
    }

    /**
     * Resets the synced state to SWIM while neither dash nor ink runs; speed does not change the
     * result.
     */
    private void updateMovementAnimation() {
        double horizontalSpeed = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeed > 0.0001) {
            this.setAnimationState(SquidAnimationState.SWIM);
        } else {
            this.setAnimationState(SquidAnimationState.SWIM);
        }
    }

    public int getDashTicks() {
        return entityData.get(DASH_TICKS);
    }

    public void setDashTicks(int ticks) {
        entityData.set(DASH_TICKS, ticks);
    }

    public int getInkTicks() {
        return entityData.get(INK_TICKS);
    }

    public void setInkTicks(int ticks) {
        entityData.set(INK_TICKS, ticks);
    }

    public int getAttackCooldown() {
        return entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int attackCooldown) {
        entityData.set(ATTACK_COOLDOWN, attackCooldown);
    }

    public SquidAnimationState getCurrentAnimationState() {
        int id = entityData.get(ANIMATION_STATE);
        return SquidAnimationState.fromId(id);
    }

    @Override
    public @Nullable Item getCustomDrop() {
        return ItemInit.LAVOS_SQUID_BLOOD.get();
    }

    public void setAnimationState(SquidAnimationState state) {
        entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isDashing() {
        return this.getDashTicks() > 0;
    }

    public boolean isInking() {
        return this.getInkTicks() > 0;
    }

    public int getTimeOutOfWater() {
        return entityData.get(TIME_OUT_OF_WATER);
    }

    public void setTimeOutOfWater(int time) {
        entityData.set(TIME_OUT_OF_WATER, time);
    }

    /**
     * Only the synced counters and the animation id are written. The electrocution and contact-hit
     * counters live in persistent data.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("DashTicks", getDashTicks());
        compound.putInt("InkTicks", getInkTicks());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("TimeOutOfWater", getTimeOutOfWater());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setDashTicks(compound.getInt("DashTicks"));
        setInkTicks(compound.getInt("InkTicks"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setTimeOutOfWater(compound.getInt("TimeOutOfWater"));
        // Unknown ids fall back to SWIM through fromId.
        setAnimationState(SquidAnimationState.fromId(compound.getInt("AnimationState")));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(
            new AnimationController<>(this, "controller", 0, this::predicate)
        );
    }

    /**
     * Called by the GeckoLib controller to map the synced state to a clip. A dash plays once, ink
     * freezes on its last frame until the state changes, and swimming loops.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        SquidAnimationState current = getCurrentAnimationState();

        switch (current) {
            case DASH -> {
                state.getController().setAnimation(RawAnimation.begin().then("Dash", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case INK -> {
                state.getController().setAnimation(RawAnimation.begin().then("Ink", Animation.LoopType.HOLD_ON_LAST_FRAME));
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimation(RawAnimation.begin().then("swim", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return new LavosSquidMob(EntityInit.LAVOS_SQUID.get(), serverLevel);
    }

    /**
     * Spawn rule for natural spawning. Only Overworld levels that are not flat-generated qualify,
     * a 5% roll (Math.random() ≤ 0.05) must pass, and the spawn block must be water.
     */
    public static boolean checkLavosSquidMobRules(EntityType<? extends LavosSquidMob> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }
        if (Math.random() > 0.05) {
            return false;
        }
        return level.getFluidState(pos).is(FluidTags.WATER);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public enum SquidAnimationState {
        SWIM(0),
        DASH(1),
        INK(2);
        private final int id;

        SquidAnimationState(int id) {
            this.id = id;
        }

        /**
         * Linear search over the three states. Any id outside 0–2, such as a bad value from saved
         * data, yields SWIM.
         */
        public static SquidAnimationState fromId(int id) {
            for (SquidAnimationState s : values()) {
                if (s.id == id) {
                    return s;
                }
            }
            return SWIM;
        }

        public int getId() {
            return id;
        }
    }
}
