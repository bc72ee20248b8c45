/*
 * Defines a flying, fire-immune boss mob whose server tick runs four timed attacks: radiance,
 * dash, shoot and burst. Each attack has its own tick counter in synched entity data. The trigger
 * methods zero the other counters and start one at 1, and tick() then advances it, fires the
 * attack's effect at fixed ticks, and on completion resets it and sets a shared attack cooldown.
 * When no attack is running and the cooldown is zero, tick() rolls a random attack weighted by
 * distance to the target and by missing health. The synched animation state drives the GeckoLib
 * controller that picks the client animation.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.DawnRayEntity;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.EntityGoals.DragonRandomFlyGoal;
import net.prinovan.lotm.entity.EntityGoals.TrackTargetGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickEscapeTrick;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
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

/**
 * Bosses use at most one timed attack at a time; isActingNow() is true while any of the four
 * counters is positive, and the animation state is only recomputed from movement when none is.
 */
public class PhoenixMob extends LOTMob implements GeoEntity {
    /**
     * Beams created by the current shoot attack; tick() drops removed ones and spreads the rest on
     * a ring around the body each tick. The list is held only in memory and is not saved.
     */
    private final List<DragonBreathEntity> shootBeams = new ArrayList<>();
    /**
     * Attack counters are 0 when idle and count up from 1 once triggered; they are synched so the
     * client sees the same values that gate rotation in setYRot/setXRot.
     */
    private static final EntityDataAccessor<Integer> RADIANCE_TICKS = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DASH_TICKS = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOT_TICKS = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BURST_TICKS = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(PhoenixMob.class, EntityDataSerializers.INT);
    /**
     * Rotation requested while shooting; tick() turns toward these angles at a limited rate
     * instead of snapping.
     */
    private float targetYRot = 0.0F;
    private float targetXRot = 0.0F;

    /**
     * Tick at which each attack ends and its counter returns to 0, compared against the counter
     * value read at the start of tick().
     */
    private static final int RADIANCE_DURATION = 100;
    private static final int DASH_DURATION = 60;
    private static final int SHOOT_DURATION = 70;
    private static final int BURST_DURATION = 63;

    /**
     * Tick from which each attack's effect starts (radiance, dash, burst) or the single tick on
     * which it fires (shoot, compared with ==).
     */
    private static final int RADIANCE_HIT_TICK = 25;
    private static final int DASH_HIT_TICK = 13;
    private static final int SHOOT_HIT_TICK = 2;
    private static final int BURST_HIT_TICK = 45;
    /**
     * GeckoLib animation cache for this single entity instance, returned by
     * getAnimatableInstanceCache().
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public PhoenixMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Step height of 3 lets the mob walk up three-block ledges while grounded.
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(3.0);
    }

    /**
     * Base attributes registered for this entity type: 250 health, 18 attack damage and a
     * 300-block follow range, on top of the standard mob attributes.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 250D)
                .add(Attributes.ATTACK_DAMAGE, 18D)
                .add(Attributes.ATTACK_SPEED, 2D)
                .add(Attributes.MOVEMENT_SPEED, 0.75D)
                .add(Attributes.FOLLOW_RANGE, 300.0D)
                .build();
    }

    /**
     * Registers the six synched ints with idle defaults: four attack counters and the cooldown at
     * 0, and the animation state at STANDING's id.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(RADIANCE_TICKS, 0);
        builder.define(DASH_TICKS, 0);
        builder.define(SHOOT_TICKS, 0);
        builder.define(BURST_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, PhoenixAnimationState.STANDING.getId());
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public int getCurrentSequence() {
        return 4;
    }

    @Override
    public boolean shouldUseAbilities() {
        return true;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    // While shooting, rotation requests are stored and approached gradually in tick()
    @Override
    public void setYRot(float yRot) {
        if (getShootTicks() > 0) {
            targetYRot = yRot;
        } else {
            super.setYRot(yRot);
        }
    }

    /**
     * Same deferral as setYRot: while a shoot counter is running, pitch requests are stored in
     * targetXRot for tick() to approach gradually.
     */
    @Override
    public void setXRot(float xRot) {
        if (getShootTicks() > 0) {
            targetXRot = xRot;
        } else {
            super.setXRot(xRot);
        }
    }

    /**
     * Ability items offered to the shared mob ability logic, since shouldUseAbilities() returns
     * true; the list is rebuilt on every call.
     */
    @Override
    public List<Item> getAbilities() {
        List<Item> abilityNames = new ArrayList<>();
        abilityNames.add(ItemInit.TRICKBURNING.get());
        abilityNames.add(ItemInit.TRICKFOG.get());
        abilityNames.add(ItemInit.TRICKFLASH.get());
        abilityNames.add(ItemInit.TRICKTELEKENISIS.get());
        abilityNames.add(ItemInit.TRICKFREEZING.get());
        abilityNames.add(ItemInit.TRICKTUMBLE.get());
        abilityNames.add(ItemInit.SEPARATE_WORM_OF_STAR.get());
        abilityNames.add(ItemInit.DOOR_MIRAGE.get());
        abilityNames.add(ItemInit.BLINK.get());
        abilityNames.add(ItemInit.BLINK_STATE.get());
        abilityNames.add(ItemInit.EXILE.get());
        abilityNames.add(ItemInit.DOOR_MIRAGE.get());
        abilityNames.add(ItemInit.INVISIBLEHAND.get());
        return abilityNames;
    }

    /**
     * Lower numbers run first: floating in water, random flight with the computed fly speed, then
     * idle looking; targets come from whoever hurt it, then from TrackTargetGoal.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new DragonRandomFlyGoal(this, this.getFlySpeed(), 300));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new TrackTargetGoal(this));
    }

    /**
     * Base fly speed of 1.3 scaled by a multiplier read from this entity, so the speed can vary
     * per instance.
     */
    @Override
    public float getFlySpeed() {
        return 1.3f * MutationAuthorityMonsterCreation.Monsters.flightMultiplier(this);
    }

    /**
     * Moves current toward target by at most speed degrees along the shorter arc. Example: current
     * 170, target -170 gives delta -340, wrapped to +20, so the result is 171.5 with speed 1.5.
     */
    private static float lerpAngle(float current, float target, float speed) {
        float delta = target - current;
        while (delta > 180.0F) delta -= 360.0F;
        while (delta < -180.0F) delta += 360.0F;
        // Clamping the step to the remaining delta prevents overshoot; once aligned, delta is 0
        // and signum makes the step 0.
        float step = Math.signum(delta) * Math.min(Math.abs(delta), speed);
        return current + step;
    }


    /**
     * Path-based movement is disabled: this navigation does nothing per tick and every moveTo call
     * reports failure, so movement comes from goals, dash repositioning and flight handling
     * instead of pathfinding.
     */
    @NotNull
    @Override
    protected PathNavigation createNavigation(@NotNull Level world) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, world) {
            @Override public void tick() {}
            @Override public boolean moveTo(double x, double y, double z, double speedModifier) { return false; }
            @Override public boolean moveTo(@NotNull Entity entity, double speedModifier) { return false; }
        };
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        navigation.setCanPassDoors(true);
        return navigation;
    }
    @Override
    protected boolean flyingWhenTargeting() {
        return true;
    }
    @Override
    public boolean shouldStopNavigation() {
        return true;
    }


    /**
     * Runs each tick while the radiance counter is between RADIANCE_HIT_TICK and 80. It heals,
     * pulls, spawns flame particles and sky rays, and burns nearby non-allies.
     */
    protected void performRadiance() {
        // Heals 0.5% of max health per call; with 250 max health that is 1.25 per tick, about 69
        // over the 55 active ticks.
        this.setHealth(this.getHealth()+this.getMaxHealth()*0.005f);
        // The counter was already incremented in tick(), so progress runs from 0.26 to 0.80 during
        // the active window and tints the overlay from red toward orange.
        float progress = Math.min(1.0f, getRadianceTicks() / (float) RADIANCE_DURATION);
        // A pull every 15 ticks, keyed on the incremented counter, gives pulls at 30, 45, 60 and
        // 75.
        if (getRadianceTicks() % 15 == 0) {
            TrickWind.pull(this);
        }
        int numberOfRays = 5;
        if (this.level() instanceof ServerLevel serverLevel) {
            // The escape trick fires when tickCount is a multiple of 200 in combat, or of 400 out
            // of combat, so it can trigger only on those exact ticks of the radiance window.
            int tickCheck = 200;
            if (!BeyonderUtil.inCombat(this)) {
                tickCheck = 400;
            }
            if (this.tickCount % tickCheck == 0) {
                TrickEscapeTrick.escape(this);
            }
            // Eighty flames per tick scattered over a box 120 wide on each horizontal axis and 60
            // tall, starting at the mob's feet.
            double bbW = 60.0;
            double bbH = 60.0;
            for (int i = 0; i < 80; i++) {
                double offsetX = (this.random.nextDouble() * 2 - 1) * bbW;
                double offsetY = (this.random.nextDouble()) * bbH;
                double offsetZ = (this.random.nextDouble() * 2 - 1) * bbW;
                BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.FLAME, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ);
            }
        }

        // The persistent counter works as a ray cooldown: it is set to 100 here and decremented
        // once per tick in tick(), so rays spawn at most once every 100 ticks.
        if (this.getPersistentData().getInt("summonedRaysForPhoenix") == 0) {
            this.getPersistentData().putInt("summonedRaysForPhoenix", 100);
            // Five rays on a circle of radius 2, spaced 72 degrees apart, starting 140 blocks
            // above the mob with a 55-tick lifetime and a random division amount from 0 to 4.
            for (int i = 0; i < numberOfRays; i++) {
                double radius = 2.0;
                double angle = i * (2 * Math.PI / numberOfRays);
                double startX = this.getX() + radius * Math.cos(angle);
                double startZ = this.getZ() + radius * Math.sin(angle);
                DawnRayEntity ray = new DawnRayEntity(level(), startX, this.getY() + 140, startZ, 30f);
                ray.setMaxLifetime(55);
                ray.setDivisionAmount((int) (Math.random() * 5));
                level().addFreshEntity(ray);
            }
        }

        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 20f)) {
            BeyonderUtil.setColorOverlay(living, 20, progress, 255, (int) (200 * progress), 0);
            living.igniteForSeconds(5f);
            // Damage falls off linearly with distance: a target 5 blocks away takes 15, and one 20
            // blocks away takes none.
            living.hurt(BeyonderUtil.lavaSource(this, living), 20 - living.distanceTo(this));
            // On every other tick Slowness is reapplied for 5 ticks with its amplifier raised by
            // one if already present, so slowness builds up the longer a target stays in range.
            if (this.tickCount % 2 == 0) {
                if (!living.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                    BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 5, 0, false, false);
                } else {
                    int effectAmp = living.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier();
                    BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 5, effectAmp + 1, false, false);
                }
            }
        }
    }


    /**
     * Preferred distance from the target, plus its hitbox width truncated to an int (a width of
     * 0.6 adds 0): 30 while shooting, 10 while bursting, 25 otherwise.
     */
    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        int width = target == null ? 0 : (int) target.getBbWidth();
        if (this.getShootTicks() >= 1) {
            return 30 + width;
        }
        if (this.getBurstTicks() >= 1) {
            return 10 + width;
        }
        return 25 + width;
    }

    /**
     * Moves the mob 3.5 blocks per tick toward the destination stored by triggerDash, burning and
     * damaging non-allies within 5 blocks on each tick it runs.
     */
    protected void performDash() {
        CompoundTag data = this.getPersistentData();
        // Without a stored destination the dash has already arrived, so the method exits before
        // spawning particles or dealing damage.
        if (!data.contains("DashDestX")) return;
        Vec3 dest = new Vec3(data.getDouble("DashDestX"), data.getDouble("DashDestY"), data.getDouble("DashDestZ"));
        Vec3 toDestination = dest.subtract(this.position());
        double remaining = toDestination.length();
        double speed = 3.5;
        // Within one step the mob lands exactly on the destination. Setting the counter to
        // DASH_DURATION lets tick() end the dash on the next tick instead of waiting out the full
        // 60.
        if (remaining <= speed) {
            this.setPos(dest.x, dest.y, dest.z);
            this.setDeltaMovement(Vec3.ZERO);
            data.remove("DashDestX");
            data.remove("DashDestY");
            data.remove("DashDestZ");
            this.setDashTicks(DASH_DURATION);
        } else {
            Vec3 step = toDestination.normalize().scale(speed);
            this.setPos(this.getX() + step.x, this.getY() + step.y, this.getZ() + step.z);
            this.setDeltaMovement(step);
            // Marks velocity as changed so the server sends the new motion to clients.
            this.hurtMarked = true;
        }
        if (this.level() instanceof ServerLevel) {
            double bbW = this.getBbWidth() * 1.5;
            double bbH = this.getBbHeight() * 1.2;
            for (int i = 0; i < 30; i++) {
                double offsetX = (this.random.nextDouble() * 2 - 1) * bbW;
                double offsetY = this.random.nextDouble() * bbH;
                double offsetZ = (this.random.nextDouble() * 2 - 1) * bbW;
                BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.FLAME, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ);
            }
        }
        for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 5f)) {
            // Dash contact damage is the attack attribute plus 30, so 48 with the base 18.
            living.hurt(BeyonderUtil.genericSource(this, living), (float) this.getAttackAttribute()+30);
            living.igniteForSeconds(6f);
        }
    }

    /**
     * Builds an orthonormal frame from the body center toward targetPos: look, right and up. Beams
     * are placed on rings in the right/up plane.
     */
    private Vec3[] computeOrbitBasis(Vec3 targetPos) {
        Vec3 center = this.position().add(0, this.getBbHeight() / 2f, 0);
        Vec3 look = targetPos.subtract(center).normalize();
        // When look is almost vertical, crossing it with the world up axis would give a near-zero
        // vector, so the X axis is used as the reference instead.
        Vec3 worldUp = Math.abs(look.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = look.cross(worldUp).normalize();
        Vec3 up = right.cross(look).normalize();
        return new Vec3[]{look, right, up};
    }

    /**
     * Aim point at the target's body center, or 50 blocks along the look direction when there is
     * no target.
     */
    private Vec3 getOrbitTargetPos(LivingEntity target) {
        return target != null
                ? target.position().add(0, target.getBbHeight() / 2f, 0)
                : this.position().add(this.getLookAngle().scale(50.0));
    }

    /**
     * Spawns five fire beams on a ring of radius 5 around the body center, all firing along the
     * current look direction, and records them so tick() can keep moving them with the mob.
     */
    protected void performShoot(LivingEntity target) {
        shootBeams.clear();
        int count = 5;
        Vec3 center = this.position().add(0, this.getBbHeight() / 2f, 0);
        // The basis is built from a point 50 blocks ahead along the look, so the ring faces the
        // way the mob is looking; the target argument is not read.
        Vec3[] basis = computeOrbitBasis(center.add(this.getLookAngle().scale(50.0)));
        Vec3 right = basis[1];
        Vec3 up = basis[2];
        for (int i = 0; i < count; i++) {
            // Angles are spaced 72 degrees apart: i = 0 is 5 blocks to the right of center, i = 1
            // is rotated 72 degrees toward up, and so on.
            double angle = 2 * Math.PI / count * i;
            Vec3 offset = right.scale(Math.cos(angle) * 5).add(up.scale(Math.sin(angle) * 5));
            Vec3 spawnPos = center.add(offset);
            Vec3 fireDirection = this.getLookAngle().normalize();
            DragonBreathEntity dragonBreath = new DragonBreathEntity(EntityInit.DRAGON_BREATH_ENTITY.get(), this.level());
            dragonBreath.setCausesFire(true);
            dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.REGULAR);
            dragonBreath.setOwner(this);
            dragonBreath.setRange(100);
            dragonBreath.setSize(2);
            dragonBreath.setDuration(37);
            dragonBreath.setCharge(20);
            dragonBreath.setDamage(22f);
            dragonBreath.setIsDragonbreath(false);
            dragonBreath.setIsLivingOwner(false);
            dragonBreath.moveTo(spawnPos.x, spawnPos.y, spawnPos.z);
            dragonBreath.setFixedDirection(fireDirection);
            this.level().addFreshEntity(dragonBreath);
            shootBeams.add(dragonBreath);
        }
    }

    /**
     * Returns a unit vector toward the target's body center, or, with no target, the look vector
     * scaled to length 50.
     */
    private Vec3 getShootDirection(LivingEntity target) {
        if (target != null) {
            return target.position()
                    .add(0, target.getBbHeight() / 2f, 0)
                    .subtract(this.position().add(0, this.getBbHeight() / 2f, 0))
                    .normalize();
        }
        return this.getLookAngle().normalize().scale(50.0);
    }

    /**
     * Charges until the counter reaches BURST_HIT_TICK, then detonates explosions in an expanding
     * cube. The counter read here is already incremented by tick(), so the method sees 2 to 64.
     */
    protected void performBurst() {
        int burstTicks = getBurstTicks();
        // Charge phase: 15 explosion particles per tick are sent both through the always-visible
        // helper and the regular server particle broadcast, within the mob's hitbox.
        if (burstTicks < BURST_HIT_TICK) {
            if (this.level() instanceof ServerLevel serverLevel) {
                double bbW = getBbWidth() / 2;
                double bbH = getBbHeight();
                for (int i = 0; i < 15; i++) {
                    double offsetX = (this.random.nextDouble() * 2 - 1) * bbW;
                    double offsetY = (this.random.nextDouble()) * bbH;
                    double offsetZ = (this.random.nextDouble() * 2 - 1) * bbW;
                    BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.EXPLOSION, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ);
                    serverLevel.sendParticles(ParticleTypes.EXPLOSION, this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ, 1, 0, 0, 0, 0);
                }
            }
        } else {
            if (this.level() instanceof ServerLevel serverLevel) {
                int ticksIntoPhase = burstTicks - BURST_HIT_TICK;
                int remainingTicks = BURST_DURATION - BURST_HIT_TICK;
                // Progress over the 18 detonation ticks grows the spread from 10 toward 70.
                // Example: counter 54 gives (54-45)/18 = 0.5 and a radius of 40; the final tick
                // sees 64 and reaches about 73.
                float progress = (float) ticksIntoPhase / remainingTicks;
                double spawnRadius = 10f + (70f - 10f) * progress;
                for (LivingEntity livingEntity : BeyonderUtil.getNonAlliesNearby(this, 60f)) {
                    // Resets the hurt-cooldown fields of every non-ally within 60 each tick, so
                    // repeated burst hits are not absorbed by the usual post-hit invulnerability
                    // window.
                    livingEntity.invulnerableTime = 1;
                    livingEntity.hurtTime = 1;
                    livingEntity.hurtDuration = 1;
                }
                // Three block-destroying blasts per tick at random points up to spawnRadius away
                // on each axis, including below the mob.
                for (int i = 0; i < 3; i++) {
                    double offsetX = (this.random.nextDouble() * 2 - 1) * spawnRadius;
                    double offsetY = (this.random.nextDouble() * 2 - 1) * spawnRadius;
                    double offsetZ = (this.random.nextDouble() * 2 - 1) * spawnRadius;
                    double spawnX = this.getX() + offsetX;
                    double spawnY = this.getY() + offsetY;
                    double spawnZ = this.getZ() + offsetZ;
                    BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.EXPLOSION_EMITTER, spawnX, spawnY, spawnZ);
                    BlockPos explosionPos = BlockPos.containing(spawnX, spawnY, spawnZ);
                    BeyonderUtil.destroyBlocksInSphereNotHittingOwner(this, explosionPos, 20, 20f);
                }
            }
        }
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.PHOENIX_EYE.get();
    }

    /**
     * Drops the superclass loot first, then one extra custom drop item at the mob's position.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        int looting = source.getEntity() instanceof LivingEntity lootingEntity
                ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING)
                : 0;
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        spawnAtLocation(getCustomDrop());
    }



    /**
     * Runs the server-side boss logic each tick: rotation smoothing, beam following, cooldown,
     * advancing whichever attack is active, and choosing a new attack.
     */
    @Override
    public void tick() {
        super.tick();
        // All state changes are made on the server only; clients receive the counters and
        // animation state through synched data.
        if (this.level().isClientSide()) {
            return;
        }
        // Clearing fall distance while airborne means landing after any flight or dash never deals
        // fall damage.
        if (!this.onGround()) {
            this.fallDistance = 0;
        }
        // Counts the ray cooldown set in performRadiance down to 0 and stops there.
        if (this.getPersistentData().getInt("summonedRaysForPhoenix") >= 1) {
            this.getPersistentData().putInt("summonedRaysForPhoenix", this.getPersistentData().getInt("summonedRaysForPhoenix") - 1);
        }
        LivingEntity target = this.getTarget();
        if (target != null) {
            this.forceLookAtEntity(target);
        }
        // From tick 11 of a shoot the body, head and previous-tick angles all move toward the
        // stored target rotation by at most 1.5 degrees per tick, slowly turning the beams toward
        // the aim.
        if (this.getShootTicks() > 10) {
            float slowSpeed = 1.5F;
            float newYRot = lerpAngle(this.getYRot(), targetYRot, slowSpeed);
            float newXRot = lerpAngle(this.getXRot(), targetXRot, slowSpeed);
            // Calls super directly because this class's setYRot and setXRot would store the value
            // as a new target instead of applying it.
            super.setYRot(newYRot);
            super.setXRot(newXRot);
            this.yRotO = newYRot;
            this.xRotO = newXRot;
            this.yHeadRot = newYRot;
            this.yHeadRotO = newYRot;
        }
        // Beams do not follow the mob while it is stunned. Removed beams are pruned first so the
        // ring spacing uses only the beams still alive.
        if (!shootBeams.isEmpty() && !BeyonderUtil.hasStun(this)) {
            shootBeams.removeIf(Entity::isRemoved);
            int count = shootBeams.size();
            LivingEntity shootTarget = this.getTarget();
            if (!BeyonderUtil.isInvisible(shootTarget)) {
                Vec3 center = this.position().add(0, this.getBbHeight() / 2f, 0);
                Vec3 lookPoint;
                if (shootTarget != null) {
                    // The look point is 10 blocks short of the target along the look vector. Only
                    // its direction matters to the basis, and with the target closer than 10
                    // blocks the scale is negative, so the basis faces the reversed look.
                    lookPoint = center.add(this.getLookAngle().scale(shootTarget.distanceTo(this) - 10));
                } else {
                    lookPoint = center.add(this.getLookAngle().scale(50.0));
                }
                Vec3[] basis = computeOrbitBasis(lookPoint);
                Vec3 right = basis[1];
                Vec3 up = basis[2];
                // Spreads the remaining beams evenly: with 3 left, they sit 120 degrees apart on
                // the radius-5 ring.
                for (int i = 0; i < count; i++) {
                    double angle = 2 * Math.PI / count * i;
                    Vec3 offset = right.scale(Math.cos(angle) * 5).add(up.scale(Math.sin(angle) * 5));
                    Vec3 spawnPos = center.add(offset);
                    Vec3 fireDirection = this.getLookAngle().normalize();
                    DragonBreathEntity beam = shootBeams.get(i);
                    beam.moveTo(spawnPos.x, spawnPos.y, spawnPos.z);
                    beam.setFixedDirection(fireDirection);
                }
            }
        }
        if (this.getAttackCooldown() >= 1) {
            this.setAttackCooldown(this.getAttackCooldown() - 1);
        }
        int radianceTicks = this.getRadianceTicks();
        // Each counter block reads the value, stores value+1, and then acts on the value read. An
        // attack started at 1 therefore reaches its duration check after exactly that many ticks.
        if (radianceTicks > 0) {
            // Radiance, shoot and burst keep the mob paralyzed for 2 ticks, renewed every tick, so
            // it stays in place until the counter ends; dash does not, because it moves the mob.
            BeyonderUtil.applyParalysis(this, 2);
            this.setRadianceTicks(radianceTicks + 1);
            // The radiance effect runs while the counter is from 25 to 79; ticks 80 to 100 are
            // wind-down before the 50-tick cooldown.
            if (radianceTicks >= RADIANCE_HIT_TICK && radianceTicks < 80) {
                performRadiance();
            }
            if (radianceTicks >= RADIANCE_DURATION) {
                this.setRadianceTicks(0);
                this.setAttackCooldown(50);
            }
        }
        int dashTicks = this.getDashTicks();
        if (dashTicks > 0) {
            this.setDashTicks(dashTicks + 1);
            // Dash movement starts at tick 13 and continues until arrival or tick 60, after which
            // the stored destination is cleared and a 20-tick cooldown is set.
            if (dashTicks >= DASH_HIT_TICK) {
                performDash();
            }
            if (dashTicks >= DASH_DURATION) {
                CompoundTag data = this.getPersistentData();
                data.remove("DashDestX");
                data.remove("DashDestY");
                data.remove("DashDestZ");
                this.setAttackCooldown(20);
                this.setDashTicks(0);
            }
        }
        int shootTicks = this.getShootTicks();
        if (shootTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            this.setShootTicks(shootTicks + 1);
            // Beams spawn exactly once, on the tick that reads 2, which is two ticks after the
            // trigger; the shoot then lasts until 70, followed by a 30-tick cooldown.
            if (shootTicks == SHOOT_HIT_TICK) {
                performShoot(target);
            }
            if (shootTicks >= SHOOT_DURATION) {
                this.setShootTicks(0);
                this.setAttackCooldown(30);
            }
        }
        int burstTicks = this.getBurstTicks();
        if (burstTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            this.setBurstTicks(burstTicks + 1);
            // performBurst runs every tick of the burst and decides its phase from the counter
            // itself; a 40-tick cooldown follows.
            performBurst();
            if (burstTicks >= BURST_DURATION) {
                this.setBurstTicks(0);
                this.setAttackCooldown(40);
            }
        }
        // A new attack is chosen only when none is running, a target exists and the cooldown has
        // expired.
        if (!isActingNow() && target != null && getAttackCooldown() == 0) {
            double dist  = this.distanceTo(target);
            double rand = Math.random();
            float healthPercent = this.getHealth() / this.getMaxHealth() * 100f;
            // Below 70% health, radiance can pre-empt the distance roll with chance (70 - health%)
            // / 100. Example: at 40% health, 0.30. Returning skips the movement-animation update
            // for this tick; otherwise a fresh roll feeds the distance table.
            if (healthPercent < 70f) {
                float missingHealthPercent = 70f - healthPercent;
                double radianceChance = 0.0 + (missingHealthPercent / 100.0);
                if (rand < radianceChance) {
                    triggerRadiance();
                    return;
                }
                rand = Math.random();
            }
            // Within 25 blocks: dash 35%, burst 40%, shoot 25%. Up to 50: shoot 50%, dash 30%,
            // burst 20%. Up to 100: shoot or dash evenly.
            if (dist <= 25) {
                if (rand < 0.35) {
                    triggerDash();
                } else if (rand < 0.75) {
                    triggerBurst();
                } else {
                    triggerShoot();
                }
            } else if (dist <= 50) {
                if (rand < 0.5) {
                    triggerShoot();
                } else if (rand < 0.8) {
                    triggerDash();
                } else {
                    triggerBurst();
                }
            } else if (dist <= 100) {
                if (rand < 0.5) {
                    triggerShoot();
                } else {
                    triggerDash();
                }
            } else {
                // Beyond 100 blocks, radiance has a 70% chance and dash 30%.
                if (rand > 0.3) {
                    triggerRadiance();
                } else {
                    triggerDash();
                }
            }
        }
        // Checked after the selection, so a newly triggered attack keeps its animation state
        // instead of being replaced by standing or flight.
        if (!isActingNow()) {
            updateMovementAnimation();
        }
    }

    /**
     * True while any attack counter is positive.
     */
    private boolean isActingNow() {
        return getRadianceTicks() > 0 || getDashTicks() > 0 || getShootTicks() > 0 || getBurstTicks() > 0;
    }

    /**
     * Each trigger zeroes the other three counters so only one attack's counter advances, starts
     * its own at 1, and sets the matching animation state.
     */
    public void triggerRadiance() {
        this.setDashTicks(0);
        this.setShootTicks(0);
        this.setBurstTicks(0);
        this.setRadianceTicks(1);
        this.setAnimationState(PhoenixAnimationState.RADIANCE);
    }

    /**
     * The dash destination is computed once here and stored in persistent data for performDash to
     * read.
     */
    public void triggerDash() {
        this.setRadianceTicks(0);
        this.setShootTicks(0);
        this.setBurstTicks(0);
        this.setDashTicks(1);
        this.setAnimationState(PhoenixAnimationState.DASH);
        LivingEntity target = this.getTarget();
        Vec3 destination;
        if (target != null) {
            Vec3 toTarget = target.position().subtract(this.position());
            double dist = toTarget.length();
            // Aims 20 blocks past the target along the line to it. Example: a target 30 blocks
            // away gives a destination 50 blocks away, about 15 ticks at 3.5 blocks per tick.
            destination = this.position().add(toTarget.normalize().scale(dist + 20));
        } else {
            // Without a target, the dash goes 60 blocks along the current look.
            destination = this.position().add(this.getLookAngle().scale(60));
        }
        CompoundTag data = this.getPersistentData();
        data.putDouble("DashDestX", destination.x);
        data.putDouble("DashDestY", destination.y);
        data.putDouble("DashDestZ", destination.z);
    }

    public void triggerShoot() {
        this.setRadianceTicks(0);
        this.setDashTicks(0);
        this.setBurstTicks(0);
        this.setShootTicks(1);
        this.setAnimationState(PhoenixAnimationState.SHOOT);
        // Seeds the stored rotation with the current angles so the slow turn in tick() starts from
        // no change until new rotation requests arrive.
        targetYRot = this.getYRot();
        targetXRot = this.getXRot();
    }

    public void triggerBurst() {
        this.setRadianceTicks(0);
        this.setDashTicks(0);
        this.setShootTicks(0);
        this.setBurstTicks(1);
        this.setAnimationState(PhoenixAnimationState.BURST);
    }

    /**
     * Standing only when grounded and not in flight mode; any other case shows flight.
     */
    private void updateMovementAnimation() {
        if (!this.getIsFlying() && this.onGround()) {
            this.setAnimationState(PhoenixAnimationState.STANDING);
        } else {
            this.setAnimationState(PhoenixAnimationState.FLIGHT);
        }
    }

    /**
     * Synched accessors for the attack counters, cooldown and animation state; setters on the
     * server propagate the values to clients.
     */
    public int getRadianceTicks() {
        return this.entityData.get(RADIANCE_TICKS);
    }

    public void setRadianceTicks(int v) {
        this.entityData.set(RADIANCE_TICKS, v);
    }

    public int getDashTicks() {
        return this.entityData.get(DASH_TICKS);
    }

    public void setDashTicks(int v) {
        this.entityData.set(DASH_TICKS, v);
    }

    public int getShootTicks() {
        return this.entityData.get(SHOOT_TICKS);
    }

    public void setShootTicks(int v) {
        this.entityData.set(SHOOT_TICKS, v);
    }

    public int getBurstTicks() {
        return this.entityData.get(BURST_TICKS);
    }

    public void setBurstTicks(int v) {
        this.entityData.set(BURST_TICKS, v);
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int v) {
        this.entityData.set(ATTACK_COOLDOWN, v);
    }

    public PhoenixAnimationState getCurrentAnimationState() {
        return PhoenixAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(PhoenixAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    /**
     * Saves the counters, cooldown and animation id so an attack in progress resumes at the same
     * tick after reload.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("RadianceTicks", this.getRadianceTicks());
        compound.putInt("DashTicks", this.getDashTicks());
        compound.putInt("ShootTicks", this.getShootTicks());
        compound.putInt("BurstTicks", this.getBurstTicks());
        compound.putInt("AttackCooldown", this.getAttackCooldown());
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
    }

    /**
     * Missing keys read as 0, giving idle counters, no cooldown and STANDING.
     */
    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setRadianceTicks(compound.getInt("RadianceTicks"));
        this.setDashTicks(compound.getInt("DashTicks"));
        this.setShootTicks(compound.getInt("ShootTicks"));
        this.setBurstTicks(compound.getInt("BurstTicks"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        this.setAnimationState(PhoenixAnimationState.fromId(compound.getInt("AnimationState")));
    }

    /**
     * A single controller with no transition time, whose animation is chosen each frame by
     * predicate from the synched state.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Maps the animation state to a named animation: flight and standing loop, dash holds its last
     * frame, and the other attacks play once. Every branch keeps the controller running.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        switch (getCurrentAnimationState()) {
            case FLIGHT -> {
                state.getController().setAnimation(RawAnimation.begin().then("Flight", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
            case RADIANCE -> {
                state.getController().setAnimation(RawAnimation.begin().then("Radiance", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case DASH -> {
                state.getController().setAnimation(RawAnimation.begin().then("Dash", Animation.LoopType.HOLD_ON_LAST_FRAME));
                return PlayState.CONTINUE;
            }
            case SHOOT -> {
                state.getController().setAnimation(RawAnimation.begin().then("projectile", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case BURST -> {
                state.getController().setAnimation(RawAnimation.begin().then("burst", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimation(RawAnimation.begin().then("standing", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    /**
     * Returns null, so no offspring is produced through breeding.
     */
    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    /**
     * Animation states stored in synched data and saves by integer id.
     */
    public enum PhoenixAnimationState {
        STANDING(0),
        FLIGHT(1),
        RADIANCE(2),
        DASH(3),
        SHOOT(4),
        BURST(5);

        private final int id;
        PhoenixAnimationState(int id) { this.id = id; }
        /**
         * Any unknown id falls back to STANDING instead of failing.
         */
        public static PhoenixAnimationState fromId(int id) {
            for (PhoenixAnimationState s : values()) {
                if (s.id == id) return s;
            }
            return STANDING;
        }
        public int getId() { return id; }
    }

    /**
     * Natural spawns are allowed only in the Overworld, at or above the surface height, where the
     * spawn box has no collisions and no liquid.
     */
    public static boolean checkPhoenixSpawnRules(EntityType<? extends PhoenixMob> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (level.getLevel().dimension() != Level.OVERWORLD) {
            return false;
        }
        // Uses Math.random instead of the supplied random source, passing about 10% of otherwise
        // valid spawn attempts.
        if (Math.random() > 0.1) {
            return false;
        }
        // The heightmap ignores leaves, so positions on top of tree canopies count as below the
        // surface and are rejected.
        int surfaceY = level.getLevel().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        if (pos.getY() < surfaceY) {
            return false;
        }
        AABB spawnBox = entityType.getSpawnAABB(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.getLevel().noCollision(spawnBox) && !level.getLevel().containsAnyLiquid(spawnBox);
    }
}
