/*
 * A flying boss mob runs in one of three modes, all handled by the server-side tick. In boss mode
 * it wanders high above the ground while it has no target, picks a distance-weighted attack
 * whenever its cooldown is zero, and plays that attack out tick by tick until the attack's
 * duration runs out. Follow mode homes in on a target stored by UUID, and straight mode flies in a
 * fixed direction until a timer expires. Both of these projectile modes wither whatever they touch
 * and hide the boss bar. The attack state, its tick counter and the modes are synced entity data,
 * so the client animation predicate can read them, and they are saved to and loaded from NBT.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.QuetzacoatlFeatherEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.AbsoluteDeath;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.DeathSeal;
import net.prinovan.lotm.item.BeyonderAbilities.CorpseCollector.LanguageOfTheDead;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

public class QuetzacoatlEntity extends LOTMob implements GeoEntity {

    /**
     * Holds an AnimationState id. FLY means no attack is running (see isAttacking), and the client
     * predicate reads this value to pick the clip.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.INT);
    /**
     * Counts ticks into the current attack. startAttack sets it to 1 and the same tick's attack
     * branch increments it first, so runAttackTick first sees 2.
     */
    private static final EntityDataAccessor<Integer> ACTIVE_TICKS = SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.INT);
    /**
     * Ticks left before chooseAttack may run again. endAttack sets it to 40, and only the
     * boss-mode tick counts it down, one per tick.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.INT);
    /**
     * True while the entity homes in on FOLLOW_TARGET. It is checked first in tick and turns off
     * all boss behaviour.
     */
    private static final EntityDataAccessor<Boolean> FOLLOW_MODE = SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> STRAIGHT_MODE =
            SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Stored as a UUID rather than an entity, so getFollowTarget resolves it again each time it is
     * needed and it survives saving.
     */
    private static final EntityDataAccessor<Optional<UUID>> FOLLOW_TARGET =
            SynchedEntityData.defineId(QuetzacoatlEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    // Speed multiplier applied to the fly speed in follow and straight-line modes.
    private static final double FOLLOW_SPEED_MULTIPLIER = 2.0;
    /**
     * Attack lengths in ticks. An attack ends on the tick ACTIVE_TICKS reaches the matching value
     * in durationFor.
     */
    private static final int DURATION_DRILL = 110;
    private static final int DURATION_SHOOT = 70;
    private static final int DURATION_PRAYER = 70;
    private static final int DURATION_WIND = 92;
    private static final int DURATION_RITUAL = 60;
    /**
     * From this tick the drill both lunges (handleFlyingWithTarget) and deals contact damage
     * (drillHitCheck). Earlier drill ticks only run the wind-up.
     */
    private static final int DRILL_START_TICK  = 40;
    /**
     * Prayer resolves 10 ticks before its 70-tick end. The ritual hit tick equals the ritual
     * duration, and it still fires because runAttackTick runs before the end check on that same
     * tick.
     */
    private static final int PRAYER_HIT_TICK   = 60;
    private static final int RITUAL_HIT_TICK   = 60;
    /**
     * Distance in blocks beyond which a non-attacking boss jumps in front of its target.
     */
    private static final int TELEPORT_DISTANCE = 75;
    /**
     * 20 * 60 = 1200 ticks, which is one minute at 20 ticks per second, before follow mode gives
     * up.
     */
    private static final int FOLLOW_MAX_TICKS         = 20 * 60;

    /**
     * Length of the wither and no-regeneration effects put on entities touched in follow or
     * straight mode.
     */
    private static final int FOLLOW_TOUCH_DEBUFF_TICKS = 300;

    // Straight-line missile: flies in a fixed direction with a self-destruct timer.
    private static final int STRAIGHT_MAX_TICKS = 200;
    /**
     * Used by launchStraight as both the new base max health and the starting health.
     */
    private static final float STRAIGHT_MODE_HEALTH = 1000.0f;

    /**
     * Server-only counters and direction for the projectile modes. They are not synced but are
     * written to NBT.
     */
    private int followTicks;
    private int straightTicks;
    @Nullable private Vec3 straightDirection;

    /**
     * The id of each constant is what gets synced and saved. fromId turns any unknown id into FLY,
     * so bad data just leaves the boss idle.
     */
    public enum AnimationState {
        FLY(0), DRILL(1), SHOOT(2), PRAYER(3), WIND(4), RITUAL(5);

        private final int id;

        AnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static AnimationState fromId(int id) {
            for (AnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return FLY;
        }
    }



    /**
     * Each entry holds six values: a snapshot of origin x, y, z followed by a unit direction x, y,
     * z. addWitheringCone fills the list, tickWitheringCones applies every entry each tick, and
     * startAttack and endAttack clear it.
     */
    private final List<double[]> witheringCones = new ArrayList<>();
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Both values are handed to the LOTMob base class.
     */
    public QuetzacoatlEntity(EntityType<? extends LOTMob> entityType, Level level) {
        super(entityType, level);
        setFlySpeed(0.7f);
        setIdealDistanceFromTarget(14);
    }

    /**
     * Returns a constant 0.7 whatever was set earlier. Idle, follow and straight flight all scale
     * from it; for example, follow speed is 0.7 * 2.0 = 1.4 blocks per tick.
     */
    @Override
    public float getFlySpeed() {
        return 0.7f;
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 1200.0D)
                .add(Attributes.ATTACK_DAMAGE, 18.0D)
                .add(Attributes.FOLLOW_RANGE, 120.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.FLYING_SPEED, 0.6F)
                .add(Attributes.MOVEMENT_SPEED, 0.3F)
                .build();
    }

    /**
     * Every accessor declared above must get a default here, or reading it fails.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ANIMATION_STATE, AnimationState.FLY.getId());
        builder.define(ACTIVE_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(FOLLOW_MODE, false);
        builder.define(STRAIGHT_MODE, false);
        builder.define(FOLLOW_TARGET, Optional.empty());
    }

    /**
     * The bar's progress is only updated in the boss-mode part of tick, so it stops moving while a
     * projectile mode is on.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.lotm.quetzacoatl"),
            BossEvent.BossBarColor.GREEN,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * Players are added only when neither projectile mode is on, so projectile copies never show a
     * boss bar.
     */
    @Override
    public void startSeenByPlayer(@NotNull ServerPlayer pPlayer) {
        super.startSeenByPlayer(pPlayer);
        if (!isProjectileMode()) bossEvent.addPlayer(pPlayer);
    }

    /**
     * The bar is cleared only once super.die has left the entity dead or dying.
     */
    @Override
    public void die(@NotNull DamageSource pDamageSource) {
        super.die(pDamageSource);
        if (!isProjectileMode() && isDeadOrDying()) {
            bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void stopSeenByPlayer(@NotNull ServerPlayer pPlayer) {
        super.stopSeenByPlayer(pPlayer);
        if (!isProjectileMode()) bossEvent.removePlayer(pPlayer);
    }

    @Override
    public boolean hurt(@NotNull DamageSource source, float amount) {
        // A Straight-mode missile shrugs off anything that is not supernatural damage.
        if (isStraightMode() && !BeyonderUtil.isSupernaturalDamage(source)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.CORPSECOLLECTOR.get();
    }

    @Override
    public int getCurrentSequence() {
        return 2;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Override
    protected boolean flyingWhenTargeting() {
        return true;
    }

    private int wanderCooldown;
    @Nullable private Vec3 wanderTarget;
    /**
     * No movement goals are registered. Targeting comes from retaliation and the nearest player,
     * and all motion is set by hand in tick and the flight methods.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @NotNull
    @Override
    protected PathNavigation createNavigation(@NotNull Level pLevel) {
        // The navigation is made inert: tick does nothing and both moveTo calls refuse, so
        // pathfinding can never move the entity and only the direct velocity writes do.
        FlyingPathNavigation flyingPathNavigation = new FlyingPathNavigation(this, pLevel) {
            @Override public void tick() {}
            @Override public boolean moveTo(double x, double y, double z, double speed) { return false; }

            @Override
            public boolean moveTo(@NotNull Entity entity, double speed) { return false; }
        };

        flyingPathNavigation.setCanOpenDoors(false);
        flyingPathNavigation.setCanFloat(true);
        return flyingPathNavigation;
    }

    @Override
    public boolean shouldStopNavigation() { return true; }

    @Override
    public int getMaxFallDistance() { return 256; }

    /**
     * During the lunge phase of a drill, the homing dash replaces the base class's flight toward
     * the target.
     */
    @Override
    public void handleFlyingWithTarget(LivingEntity target) {
        if (getCurrentAnimationState() == AnimationState.DRILL && getActiveTicks() >= DRILL_START_TICK) {
            drillTowardTarget(target);
            return;
        }
        super.handleFlyingWithTarget(target);
    }

    /**
     * Each call adds 0.7 toward the target's mid-height and then caps the speed at 2.0. For
     * example, 1.8 already heading at the target plus 0.7 gives 2.5, which is scaled down to 2.0.
     * The lengthSqr guard avoids normalising a zero vector when the boss sits on the target, and
     * hurtMarked pushes the new velocity to clients.
     */
    private void drillTowardTarget(LivingEntity target) {
        getNavigation().stop();

        Vec3 to = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(position());
        if (to.lengthSqr() > 1.0E-4) {
            to = to.normalize();
            addDeltaMovement(to.scale(0.7));
        }
        Vec3 m = getDeltaMovement();
        double speed = m.length();
        double max = 2.0;
        if (speed > max) setDeltaMovement(m.scale(max / speed));
        hurtMarked = true;
        forceLookAtEntity(target);
    }

    /**
     * Order matters: the projectile modes return before the boss bar, attacks and gaze run. The
     * cooldown ticks down before chooseAttack checks it, and a chosen attack starts advancing on
     * the same tick.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) return;

        setIsFlying(true);
        // Always flying, so never accumulate fall damage.
        fallDistance = 0;

        // A follow or straight projectile skips all boss behaviour below.
        if (isFollowMode()) {
            tickFollowMode();
            return;
        }
        if (isStraightMode()) {
            tickStraightMode();
            return;
        }

        bossEvent.setProgress(getHealth() / getMaxHealth());

        LivingEntity target = getTarget();

        // With no target and the ghastlyTransformation flag set in persistent data, the ability is
        // used again on every idle tick.
        if (target == null) {
            if (getPersistentData().getBoolean("ghastlyTransformation")) {
                BeyonderUtil.useAbilityAsMob(this, ItemInit.GHASTLY_TRANSFORMATION.get());
            }
        }
        if (getAttackCooldown() > 0) {
            setAttackCooldown(getAttackCooldown() - 1);
        }

        applyGazeToOnlookers();

        // The cooldown is read before the teleport check. After a teleport the stored value is 100
        // and the old value of 0 skips the decrement, so the next teleport waits 100 ticks.
        int teleportCd = getPersistentData().getInt("quetzTeleportCd");
        if (target != null && !isAttacking() && distanceTo(target) > TELEPORT_DISTANCE
                && getPersistentData().getInt("quetzTeleportCd") <= 0) {
            teleportInFrontOf(target);
            getPersistentData().putInt("quetzTeleportCd", 100);
        }
        if (teleportCd > 0) {
            getPersistentData().putInt("quetzTeleportCd", teleportCd - 1);
        }

        // A new attack is picked only when none is running, the cooldown is zero and the target is
        // alive.
        if (target != null && target.isAlive() && !isAttacking() && getAttackCooldown() == 0) {
            chooseAttack(distanceTo(target));
        }

        AnimationState current = getCurrentAnimationState();
        if (isAttacking()) {
            int ticks = getActiveTicks() + 1;
            setActiveTicks(ticks);

            runAttackTick(current, target, ticks);

            if (ticks >= durationFor(current)) {
                endAttack();
            }
        } else {
            // While idle the state is forced back to FLY. The boss wanders only with no target;
            // with a target, the base class flight handles movement.
            setAnimationState(AnimationState.FLY);
            if (target == null) idleFly();
        }
    }

    /**
     * A new waypoint is picked when there is none, when the boss is within 5 blocks of it (25 is 5
     * squared), or when the pre-decremented cooldown reaches zero. The velocity is blended as 70%
     * of the old value plus 30% of the desired one, so it eases toward the 0.7 fly speed instead
     * of snapping. Turning is limited by wrapToward.
     */
    private void idleFly() {
        double speed = getFlySpeed();
        if (wanderTarget == null
                || distanceToSqr(wanderTarget) < 25
                || --wanderCooldown <= 0) {
            pickWanderTarget();
        }
        if (wanderTarget == null) return;

        double dx = wanderTarget.x - getX();
        double dy = wanderTarget.y - getY();
        double dz = wanderTarget.z - getZ();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Within half a block of the waypoint the boss stops steering, which also keeps the
        // division below away from a near-zero distance.
        if (dist <= 0.5) return;

        dx = dx / dist * speed;
        dy = dy / dist * speed;
        dz = dz / dist * speed;

        Vec3 smoothed = getDeltaMovement().scale(0.7).add(new Vec3(dx, dy, dz).scale(0.3));
        setDeltaMovement(smoothed);
        hurtMarked = true;

        // Minecraft yaw of 0 faces +Z, so 90 degrees is taken from the atan2 angle. Pitch is
        // negated because a negative pitch looks up.
        float yaw   = (float) (Mth.atan2(dz, dx) * (180.0 / Math.PI)) - 90.0f;
        float pitch = (float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * (180.0 / Math.PI));

        setYRot(wrapToward(getYRot(), yaw));
        setXRot(wrapToward(getXRot(), pitch));
        yBodyRot = getYRot();
        yHeadRot = getYRot();
    }

    /**
     * Picks a point at a random angle, 60 to 300 blocks away horizontally, and 100 blocks above
     * the ground there. It falls back to the boss's own Y when findSurfaceY returns a negative
     * value, and clamps to 10 blocks inside the build limits. The waypoint then expires after 100
     * to 299 ticks.
     */
    private void pickWanderTarget() {
        RandomSource r = getRandom();
        double angle = r.nextDouble() * Math.PI * 2;
        double dist  = 60.0 + r.nextDouble() * 240.0;
        double x = getX() + Math.cos(angle) * dist;
        double z = getZ() + Math.sin(angle) * dist;

        double surfaceY = BeyonderUtil.findSurfaceY(this, x, z, level().dimension());
        double baseY = surfaceY >= 0 ? surfaceY : getY();
        double y = Mth.clamp(baseY + 100.0, level().getMinBuildHeight() + 10, level().getMaxBuildHeight() - 10);

        wanderTarget = new Vec3(x, y, z);
        wanderCooldown = 100 + r.nextInt(200);
    }

    /**
     * Turns at most 10 degrees per call along the shorter way round. For example, current 350 and
     * target 10 give wrapDegrees(-340) = 20, clamped to 10, so the result is 360.
     */
    private static float wrapToward(float current, float target) {
        float delta = Mth.wrapDegrees(target - current);
        float maxStep = 10.0f;
        delta = Mth.clamp(delta, -maxStep, maxStep);
        return current + delta;
    }

    /**
     * Acts on the current attack tick. SHOOT fires volleys at ticks 25, 35, 50 and 60. WIND adds a
     * cone at ticks 20, 30, 40 and 50, so up to four cones build up and each is applied every tick
     * until the attack ends.
     */
    private void runAttackTick(AnimationState state, @Nullable LivingEntity target, int ticks) {
        switch (state) {
            case DRILL:
                if (ticks >= DRILL_START_TICK) drillHitCheck();
                break;
            case SHOOT:
                if (target != null && (ticks == 25 || ticks == 35 || ticks == 50 || ticks == 60)) {
                    shootFeathers(target);
                }
                break;
            case PRAYER:
                // Quetzacoatl does not get to walk while it invokes its prayers.
                BeyonderUtil.applyParalysis(this, 2);
                if (ticks == PRAYER_HIT_TICK) doPrayerPriority(target);
                break;
            case WIND:
                if (target != null && (ticks == 20 || ticks == 30 || ticks == 40 || ticks == 50)) {
                    addWitheringCone(target);
                }
                tickWitheringCones();
                break;
            case RITUAL:
                // Like the prayer, the ritual keeps the boss paralysed for its whole length.
                BeyonderUtil.applyParalysis(this, 2);
                if (ticks == RITUAL_HIT_TICK) doRitualPriority();
                break;
            default:
                break;
        }
    }

    /**
     * Clearing the cones here stops a finished WIND attack from applying anything more.
     */
    private void endAttack() {
        setActiveTicks(0);
        setAttackCooldown(40);
        witheringCones.clear();
        setAnimationState(AnimationState.FLY);
    }

    /**
     * Bands by distance: beyond 70 blocks, 60% DRILL and 40% SHOOT. From 35 to 70, 30% SHOOT, 20%
     * WIND, 20% PRAYER and 30% DRILL. At 35 or less, 15% DRILL, 22% WIND, 33% RITUAL, 25% PRAYER
     * and 5% SHOOT. For example, a distance of 50 and a roll of 0.45 start WIND.
     */
    private void chooseAttack(double distance) {
        RandomSource r = getRandom();

        if (distance > 70) {
            float f = r.nextFloat();
            startAttack(f < 0.6F ? AnimationState.DRILL : AnimationState.SHOOT);
            return;
        }

        if (distance > 35) {
            float f = r.nextFloat();
            if (f < 0.3F) startAttack(AnimationState.SHOOT);
            else if (f < 0.5F) startAttack(AnimationState.WIND);
            else if (f < 0.7F) startAttack(AnimationState.PRAYER);
            else startAttack(AnimationState.DRILL);
            return;
        }

        float f = r.nextFloat();
        if (f < 0.15F) startAttack(AnimationState.DRILL);
        else if (f < 0.37F) startAttack(AnimationState.WIND);
        else if (f < 0.7F) startAttack(AnimationState.RITUAL);
        else if (f < 0.95F) startAttack(AnimationState.PRAYER);
        else startAttack(AnimationState.SHOOT);
    }

    /**
     * Starting at tick 1 rather than 0 keeps the attack branch of tick counting from one.
     */
    private void startAttack(AnimationState state) {
        setActiveTicks(1);
        setAnimationState(state);
        witheringCones.clear();
    }

    /**
     * Runs every tick from tick 40 on, against every non-ally within 1.5 blocks. Damage is twice
     * the attack attribute, halved under weakness, but never below 8; for example, an attribute of
     * 3 gives 6, then 3 under weakness, raised to 8. Each entity hit also heals the boss 5.
     */
    private void drillHitCheck() {
        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 1.5)) {
            if (living == this || BeyonderUtil.areAllies(this, living)) continue;
            float damage = this.getAttackAttribute() * 2;
            if (this.hasEffect(MobEffects.WEAKNESS)) {
                damage /= 2;
            }
            living.hurt(BeyonderUtil.genericSource(this, living), Math.max(8.0F, damage));
            BeyonderUtil.applyNoRegeneration(living, 200);
            BeyonderUtil.applyBleeding(living, 200, 3);
            this.heal(5.0f);
        }
    }

    /**
     * Fires one feather per point of the attack attribute, so an attribute of 0 fires none. Each
     * feather deals attribute * 2.5 and travels at 6 blocks per tick. Its direction is jittered on
     * each axis by up to half of a random inaccuracy between 0 and 1 before being normalised
     * again.
     */
    private void shootFeathers(LivingEntity target) {
        if (!(level() instanceof ServerLevel)) return;

        RandomSource r = getRandom();
        Vec3 origin = getEyePosition();
        Vec3 base = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(origin);
        if (base.lengthSqr() < 1.0E-4) base = getLookAngle();
        int attribute = this.getAttackAttribute();
        base = base.normalize();
        for (int i = 0; i < attribute; i++) {
            double inaccuracy = r.nextDouble();
            Vec3 dir = base.add(
                    (r.nextDouble() - 0.5) * inaccuracy,
                    (r.nextDouble() - 0.5) * inaccuracy,
                    (r.nextDouble() - 0.5) * inaccuracy).normalize();

            QuetzacoatlFeatherEntity feather = new QuetzacoatlFeatherEntity(EntityInit.QUETZACOATL_FEATHER.get(), level());
            feather.setOwner(this);
            feather.setPos(origin.x, origin.y, origin.z);
            feather.setDamage((float) (attribute * 2.5));
            feather.setDeltaMovement(dir.scale(6.0));
            level().addFreshEntity(feather);
        }
    }

    /**
     * The origin and direction are frozen at this tick, so the cone stays where it was aimed even
     * if the target moves away.
     */
    private void addWitheringCone(LivingEntity target) {
        Vec3 origin = getEyePosition();
        Vec3 dir = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(origin);
        if (dir.lengthSqr() < 1.0E-4) dir = getLookAngle();
        dir = dir.normalize();
        witheringCones.add(new double[] { origin.x, origin.y, origin.z, dir.x, dir.y, dir.z });
    }

    /**
     * The size and strength come from the LANGUAGE_OF_THE_DEAD damage, never below 6, cut to an
     * int, and are shared by every cone this tick.
     */
    private void tickWitheringCones() {
        if (witheringCones.isEmpty() || !(level() instanceof ServerLevel s)) return;
        int damage = (int) Math.max(6.0F, BeyonderUtil.getDamage(this, ItemInit.LANGUAGE_OF_THE_DEAD.get()));
        for (double[] c : witheringCones) {
            Vec3 origin = new Vec3(c[0], c[1], c[2]);
            Vec3 dir = new Vec3(c[3], c[4], c[5]);
            spawnDownwardWitheringParticles(s, origin, dir, damage);
            applyWitheringCone(s, origin, dir, damage);
        }
    }

    /**
     * Particles are fired 60 degrees below the horizontal along the cone's heading at speed 3.5,
     * with +Z used when the cone points straight up or down. They are sampled from t = -half to
     * damage in steps of 1; for example, damage 6 gives t from -3 to 6, which is 10 steps times 2
     * times 2, or 40 particles per cone per tick.
     */
    private void spawnDownwardWitheringParticles(ServerLevel s, Vec3 origin, Vec3 dir, int damage) {
        Vec3 horizontal = new Vec3(dir.x, 0.0, dir.z);
        if (horizontal.lengthSqr() < 1.0E-6) horizontal = new Vec3(0.0, 0.0, 1.0);
        else horizontal = horizontal.normalize();
        double tilt = Math.toRadians(60.0);
        Vec3 velocity = new Vec3(horizontal.x * Math.cos(tilt), -Math.sin(tilt), horizontal.z * Math.cos(tilt)).scale(3.5);
        RandomSource random = s.getRandom();
        double half = damage / 2.0;
        for (double t = -half; t <= damage; t += 1.0) {
            for (int i = 0; i < 2; i++) {
                spawnWitheringParticle(s, ParticleTypes.SNOWFLAKE, origin, dir, t, half, random, velocity);
                spawnWitheringParticle(s, ParticleTypes.LARGE_SMOKE, origin, dir, t, half, random, velocity);
            }
        }
    }

    /**
     * Each particle is placed at a random spot near t along the axis, then jittered by up to half
     * in each direction. A count of 0 makes sendParticles treat the offset as a motion vector
     * scaled by 2.0, so every particle moves along the given velocity.
     */
    private void spawnWitheringParticle(ServerLevel s,
                                        ParticleOptions type,
                                        Vec3 origin,
                                        Vec3 dir,
                                        double t,
                                        double half,
                                        RandomSource random,
                                        Vec3 velocity) {
        Vec3 point = origin.add(dir.scale(t + (random.nextDouble() - 0.5)));
        double jitterX = (random.nextDouble() - 0.5) * 2 * half;
        double jitterY = (random.nextDouble() - 0.5) * 2 * half;
        double jitterZ = (random.nextDouble() - 0.5) * 2 * half;
        s.sendParticles(type,
                point.x + jitterX, point.y + jitterY, point.z + jitterZ,
                0, velocity.x, velocity.y, velocity.z, 2.0);
    }

    /**
     * The cone is actually a cylinder along dir, covering from damage/2 behind the origin to
     * damage ahead, with radius damage/2. The search box is inflated by 1.5 * damage so it holds
     * the whole cylinder. For example, damage 6 gives a box reaching 9 blocks each way, an axis
     * range of -3 to 6, radius 3 and 64 effect ticks.
     */
    private void applyWitheringCone(ServerLevel s, Vec3 origin, Vec3 dir, int damage) {
        int effectTicks = 40 + damage * 4;
        AABB search = new AABB(origin, origin).inflate(damage + damage / 2.0);
        for (LivingEntity target : BeyonderUtil.getEntitiesInArea(this, LivingEntity.class, search)) {
            if (target == this || BeyonderUtil.areAllies(this, target)
                    || target instanceof Player player && (BeyonderUtil.isCreative(player) || player.isSpectator())
                    || BeyonderUtil.isProtectedCorpse(target)) continue;

            Vec3 rel = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(origin);
            double along = rel.dot(dir);
            if (along < -(damage / 2.0) || along > damage) continue;
            if (rel.subtract(dir.scale(along)).length() > damage / 2.0) continue;

            // The 1 damage is applied only on every tenth of the target's own ticks, while the
            // decay effect is refreshed every tick.
            if (target.tickCount % 10 == 0) {
                target.hurt(BeyonderUtil.genericSource(this, target), 1.0f);
            }
            LanguageOfTheDead.applyWitheringWindDecay(target, effectTicks);
        }
    }

    /**
     * The first matching rule wins. Below 40% health there is a 50% chance to heal 500. Otherwise
     * a target is hit with ABSOLUTE_DEATH when its health fraction is below a random roll; a
     * target at 25% health rolls true 75% of the time. Next, 3 or more non-allies within 20 blocks
     * summon NATION_OF_THE_DEAD. A target over 25 blocks away brings a door, and a target while
     * the ghastly flag is off brings the transformation. The last fallback heals with 30% chance
     * and otherwise calls absoluteDeath directly.
     */
    private void doPrayerPriority(@Nullable LivingEntity target) {
        float healthFraction = this.getHealth() / this.getMaxHealth();
        int enemiesNearby = BeyonderUtil.getNonAlliesNearby(this, 20f).size();

        if (healthFraction < 0.4f && Math.random() > 0.5f) {
            this.heal(500f);
        } else if (target != null && target.getHealth() / target.getMaxHealth() < Math.random()) {
            BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.ABSOLUTE_DEATH.get());
        } else if (enemiesNearby >= 3) {
            BeyonderUtil.useAbilityAsMobNoCooldown(this, (ItemInit.NATION_OF_THE_DEAD.get()));
        } else if (target != null && this.distanceTo(target) > 25f) {
            spawnDoorNearTarget(target);
        } else if (target != null && !this.getPersistentData().getBoolean("ghastlyTransformation")) {
            BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.GHASTLY_TRANSFORMATION.get());
        } else {
            if (Math.random() > .7) {
                this.heal(500f);
            }
            else {
                AbsoluteDeath.absoluteDeath(this);
            }

        }
    }

    /**
     * Teleports to a random point on a ring 20 to 30 blocks around the target, 0 to 5 blocks above
     * its feet, and faces the target before using the door ability.
     */
    private void spawnDoorNearTarget(LivingEntity target) {
        RandomSource r = getRandom();
        double angle = r.nextDouble() * Math.PI * 2;
        double dist  = 20.0 + r.nextDouble() * 10.0;
        double x = target.getX() + Math.cos(angle) * dist;
        double z = target.getZ() + Math.sin(angle) * dist;
        double y = target.getY() + r.nextDouble() * 5.0;
        this.teleportTo(x, y, z);
        this.forceLookAtEntity(target);
        BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.DOOR_TO_THE_UNDERWORLD.get());
    }

    /**
     * More enemies make enslavement less likely. With 10 non-allies within 40 blocks, 0.1 must be
     * below the roll, so enslavement has a 90% chance. Otherwise summoning helpers and the
     * battlefield are a coin flip.
     */
    private void doRitualPriority() {
        int enemiesNearby = BeyonderUtil.getNonAlliesNearby(this, 40f).size();

        if ((double) enemiesNearby / 100 < Math.random()) {
            LanguageOfTheDead.enslavement(this, 40f);
        } else if (getRandom().nextBoolean()) {
            BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.SUMMON_UNDERWORLD_HELPERS.get());
        } else {
            BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.UNDERWORLD_BATTLEFIELD.get());
        }
    }



    /**
     * Only players within 48 blocks who are not creative or spectating, who look at the boss and
     * are looked at by it (25 passed as the tolerance each way), are affected. Each such tick adds
     * 2 to their quetzacoatlGaze value. The loop entry is checked first so a player is registered
     * only once.
     */
    private void applyGazeToOnlookers() {
        for (Player player : BeyonderUtil.getEntitiesNearby(this, Player.class, 48)) {
            if (BeyonderUtil.isCreative(player) || player.isSpectator()) continue;
            if (!BeyonderUtil.isLookingAt(player, this, 25f)) continue;
            if (!BeyonderUtil.isLookingAt(this, player, 25f)) continue;


            CompoundTag tag = player.getPersistentData();
            tag.putInt("quetzacoatlGaze", 2 + tag.getInt("quetzacoatlGaze"));

            if (!EventManager.isInRegularLoop(player, EFunctions.QUETZACOATL_GAZE.get())) {
                EventManager.addToRegularLoop(player, EFunctions.QUETZACOATL_GAZE.get());
            }
        }
    }

    /**
     * Lands 5 blocks along the target's look direction and 1 block up. Downward looks add no
     * height, because the Y part is floored at zero.
     */
    private void teleportInFrontOf(LivingEntity target) {
        Vec3 front = target.getLookAngle().normalize().scale(5.0);
        double x = target.getX() + front.x;
        double y = target.getY() + Math.max(0, front.y) + 1.0;
        double z = target.getZ() + front.z;
        this.teleportTo(x, y, z);
        this.setIsFlying(true);
        this.forceLookAtEntity(target);
    }

    /**
     * Physics and gravity are switched off again every tick so the projectile passes through
     * blocks. The mode ends after 1200 ticks or when the target is missing or dead, and it
     * resolves once the projectile is within 5 blocks.
     */
    private void tickFollowMode() {
        this.noPhysics = true;
        this.setNoGravity(true);
        setAnimationState(AnimationState.FLY);
        setActiveTicks(0);
        if (++followTicks >= FOLLOW_MAX_TICKS) {
            exitFollowMode();
            return;
        }
        LivingEntity target = getFollowTarget();
        if (target == null || !target.isAlive()) {
            exitFollowMode();
            return;
        }
        if (this.distanceTo(target) <= 5.0) {
            onReachedFollowTarget(target);
            return;
        }

        flyDirectlyToward(target);
        witherTouchedEntities();
    }

    /**
     * A copy flagged deathSealEntity seals its target on arrival and removes itself. Any other
     * copy just returns to boss mode.
     */
    private void onReachedFollowTarget(LivingEntity target) {
        if (getPersistentData().getBoolean("deathSealEntity")) {
            DeathSeal.applyDeathSeal(target, getOwner());
            this.discard();
        } else {
            exitFollowMode();
        }
    }

    /**
     * Sets the velocity outright, with no smoothing, to 1.4 blocks per tick toward the target's
     * mid-height. Inside half a block it only turns to face the target.
     */
    private void flyDirectlyToward(LivingEntity target) {
        Vec3 to = target.position().add(0, target.getBbHeight() / 2.0, 0).subtract(position());
        double dist = to.length();
        if (dist > 0.5) {
            double speed = this.getFlySpeed() * FOLLOW_SPEED_MULTIPLIER;
            setDeltaMovement(to.scale(speed / dist));
            hurtMarked = true;
        }
        forceLookAtEntity(target);
    }

    /**
     * Hits every living entity within 1 block except the owner, any Quetzacoatl, creative or
     * spectating players, and the owner's allies, with level-5 wither and no regeneration for 300
     * ticks. With no owner, only the ally check is skipped.
     */
    private void witherTouchedEntities() {
        LivingEntity owner = getOwner();

        for (LivingEntity living : BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 1.0)) {
            if (living == owner || living instanceof QuetzacoatlEntity) {
                continue;
            }
            if (living instanceof Player player && (BeyonderUtil.isCreative(player) || player.isSpectator())) {
                continue;
            }
            if (owner != null && BeyonderUtil.areAllies(living, owner)) {
                continue;
            }
            BeyonderUtil.applyMobEffect(living, MobEffects.WITHER, FOLLOW_TOUCH_DEBUFF_TICKS, 5, false, true);
            BeyonderUtil.applyNoRegeneration(living, FOLLOW_TOUCH_DEBUFF_TICKS);
        }
    }

    /**
     * Death-seal copies are removed instead of restored. Others clear the mode and target, get
     * physics back and stop dead.
     */
    private void exitFollowMode() {
        if (getPersistentData().getBoolean("deathSealEntity")) {
            this.discard();
            return;
        }
        setFollowMode(false);
        // The cast picks the UUID overload, since a bare null would match both setFollowTarget
        // methods.
        setFollowTarget((UUID) null);
        followTicks = 0;
        this.noPhysics = false;
        this.setNoGravity(false);
        setDeltaMovement(Vec3.ZERO);
    }

    public boolean isFollowMode() {
        return entityData.get(FOLLOW_MODE);
    }

    /**
     * Turning the mode on resets the timer, cancels any attack and drops the combat target.
     * Turning it off only flips the flag, so exitFollowMode does the rest of the cleanup.
     */
    public void setFollowMode(boolean followMode) {
        entityData.set(FOLLOW_MODE, followMode);
        if (followMode) {
            followTicks = 0;
            setAnimationState(AnimationState.FLY);
            setActiveTicks(0);
            setTarget(null);
        }
    }

    public Optional<UUID> getFollowTargetUUID() {
        return entityData.get(FOLLOW_TARGET);
    }

    public void setFollowTarget(@Nullable UUID uuid) {
        entityData.set(FOLLOW_TARGET, Optional.ofNullable(uuid));
    }

    public void setFollowTarget(@Nullable LivingEntity target) {
        setFollowTarget(target == null ? null : target.getUUID());
    }

    /**
     * Returns null when no UUID is stored or the lookup finds nothing, and the callers treat that
     * as a lost target.
     */
    @Nullable
    public LivingEntity getFollowTarget() {
        return getFollowTargetUUID().map((uuid) -> BeyonderUtil.getLivingEntityFromUUID(level(), uuid)).orElse(null);
    }

    /**
     * Removes itself once straightTicks reaches 200. It flies at 1.4 blocks per tick along the
     * stored direction, or along its current look when none is stored, and snaps its rotation to
     * that heading at once rather than easing.
     */
    private void tickStraightMode() {
        this.noPhysics = true;
        this.setNoGravity(true);
        setAnimationState(AnimationState.FLY);
        setActiveTicks(0);

        // Self-destruct after a short duration.
        if (++straightTicks >= STRAIGHT_MAX_TICKS) {
            this.discard();
            return;
        }

        Vec3 dir = straightDirection;
        if (dir == null || dir.lengthSqr() < 1.0E-4) dir = getLookAngle();
        dir = dir.normalize();

        double speed = this.getFlySpeed() * FOLLOW_SPEED_MULTIPLIER;
        setDeltaMovement(dir.scale(speed));
        hurtMarked = true;

        setYRot((float) (Mth.atan2(dir.z, dir.x) * (180.0 / Math.PI)) - 90.0f);
        setXRot((float) -(Mth.atan2(dir.y, Math.sqrt(dir.x * dir.x + dir.z * dir.z)) * (180.0 / Math.PI)));
        yBodyRot = getYRot();
        yHeadRot = getYRot();

        witherTouchedEntities();
    }

    public boolean isStraightMode() {
        return entityData.get(STRAIGHT_MODE);
    }

    /**
     * Like setFollowMode, turning the mode on resets the timer and clears the attack and target.
     */
    public void setStraightMode(boolean straightMode) {
        entityData.set(STRAIGHT_MODE, straightMode);
        if (straightMode) {
            straightTicks = 0;
            setAnimationState(AnimationState.FLY);
            setActiveTicks(0);
            setTarget(null);
        }
    }

    /**
     * Zero-length or near-zero directions are stored as null, which makes tickStraightMode fall
     * back to the look angle. All others are stored normalised.
     */
    public void setStraightDirection(@Nullable Vec3 direction) {
        this.straightDirection = direction == null || direction.lengthSqr() < 1.0E-4 ? null : direction.normalize();
    }

    /**
     * The base max health is lowered before setHealth, because setHealth clamps to the current
     * maximum. Both the cap and the current health end up at 1000.
     */
    public void launchStraight(Vec3 direction) {
        setStraightDirection(direction);
        setStraightMode(true);
        AttributeInstance maxHealth = this.getAttribute(Attributes.MAX_HEALTH);
        if (maxHealth != null) maxHealth.setBaseValue(STRAIGHT_MODE_HEALTH);
        this.setHealth(STRAIGHT_MODE_HEALTH);
    }


    /**
     * Either projectile mode turns off the boss bar, pushing and collision.
     */
    private boolean isProjectileMode() {
        return isFollowMode() || isStraightMode();
    }

    @Override
    public boolean isPushable() {
        return !isProjectileMode() && super.isPushable();
    }

    @Override
    public boolean canBeCollidedWith() {
        return !isProjectileMode() && super.canBeCollidedWith();
    }

    public AnimationState getCurrentAnimationState() {
        return AnimationState.fromId(entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(AnimationState state) {
        entityData.set(ANIMATION_STATE, state.getId());
    }

    public int getActiveTicks() {
        return entityData.get(ACTIVE_TICKS);
    }

    public void setActiveTicks(int ticks) {
        entityData.set(ACTIVE_TICKS, ticks);
    }

    public int getAttackCooldown() {
        return entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int cooldown) {
        entityData.set(ATTACK_COOLDOWN, cooldown);
    }

    /**
     * Applies the same test that handleFlyingWithTarget uses to start lunging.
     */
    public boolean isDrillLunging() {
        return getCurrentAnimationState() == AnimationState.DRILL && getActiveTicks() >= DRILL_START_TICK;
    }

    public boolean isAttacking() {
        return getCurrentAnimationState() != AnimationState.FLY;
    }

    /**
     * FLY has no duration. It never reaches this method in tick, because isAttacking is false for
     * it.
     */
    private int durationFor(AnimationState state) {
        return switch (state) {
            case DRILL -> DURATION_DRILL;
            case SHOOT -> DURATION_SHOOT;
            case PRAYER -> DURATION_PRAYER;
            case WIND -> DURATION_WIND;
            case RITUAL -> DURATION_RITUAL;
            default -> 0;
        };
    }

    /**
     * The direction is written only when set, so a missing key on load means no stored direction.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("ActiveTicks", getActiveTicks());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putBoolean("FollowMode", isFollowMode());
        compound.putInt("FollowTicks", followTicks);
        getFollowTargetUUID().ifPresent((uuid) -> compound.putUUID("FollowTarget", uuid));
        compound.putBoolean("StraightMode", isStraightMode());
        compound.putInt("StraightTicks", straightTicks);
        if (straightDirection != null) {
            compound.putDouble("StraightDirX", straightDirection.x);
            compound.putDouble("StraightDirY", straightDirection.y);
            compound.putDouble("StraightDirZ", straightDirection.z);
        }
    }

    /**
     * The mode flags are written straight into entityData instead of going through the setters, so
     * their reset side effects don't run and the saved tick counters and targets are kept. Missing
     * keys read as 0 or false, which restores an idle boss.
     */
    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setAnimationState(AnimationState.fromId(compound.getInt("AnimationState")));
        setActiveTicks(compound.getInt("ActiveTicks"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        entityData.set(FOLLOW_MODE, compound.getBoolean("FollowMode"));
        followTicks = compound.getInt("FollowTicks");
        setFollowTarget(compound.hasUUID("FollowTarget") ? compound.getUUID("FollowTarget") : null);
        entityData.set(STRAIGHT_MODE, compound.getBoolean("StraightMode"));
        straightTicks = compound.getInt("StraightTicks");
        if (compound.contains("StraightDirX")) {
            straightDirection = new Vec3(
                    compound.getDouble("StraightDirX"),
                    compound.getDouble("StraightDirY"),
                    compound.getDouble("StraightDirZ"));
        }
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel pLevel, LOTMob pOtherParent) { return null; }

    /**
     * A single controller with no transition time, driven by predicate.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Maps the synced state to a clip each time the controller asks. Attacks play once, and FLY,
     * or any other value, loops the fly clip.
     */
    private <T extends GeoAnimatable> PlayState predicate(software.bernie.geckolib.animation.AnimationState<T> state) {
        AnimationState current = getCurrentAnimationState();

        switch (current) {
            case DRILL:
                state.getController().setAnimation(RawAnimation.begin().then("drill", Animation.LoopType.PLAY_ONCE));
                break;
            case SHOOT:
                state.getController().setAnimation(RawAnimation.begin().then("shoot", Animation.LoopType.PLAY_ONCE));
                break;
            case PRAYER:
                state.getController().setAnimation(RawAnimation.begin().then("prayer", Animation.LoopType.PLAY_ONCE));
                break;
            case WIND:
                state.getController().setAnimation(RawAnimation.begin().then("wind", Animation.LoopType.PLAY_ONCE));
                break;
            case RITUAL:
                state.getController().setAnimation(RawAnimation.begin().then("ritual", Animation.LoopType.PLAY_ONCE));
                break;
            case FLY:
            default:
                state.getController().setAnimation(RawAnimation.begin().then("fly", Animation.LoopType.LOOP));
                break;
        }
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
