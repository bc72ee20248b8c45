/*
 * Runs a large flying mob whose behaviour is driven server-side from tick(). tick() counts down
 * synced timers for four attacks (bite, sweep, blast and tail shoot), applies each attack's effect
 * when its timer reaches a set value, and rolls new attacks by target distance. Once per entity,
 * it plays dead at low health and then reassembles. Every state value lives in SynchedEntityData,
 * so the client-side GeckoLib predicate picks animations from the same flags the server sets, and
 * most of these values are also written to and read from NBT. Rotation setters are intercepted
 * during a blast so tick() can turn the body slowly. The navigation is replaced with one that
 * never paths.
 */
package net.prinovan.lotm.entity.Mobs;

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
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BoneProjectileEntity;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.EntityGoals.PeriodicNearestTargetGoal;
import net.prinovan.lotm.entity.EntityGoals.TrackTargetGoal;
import net.prinovan.lotm.entity.EntityGoals.WyvernRandomFlyGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;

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

public class BoneWyvernMob extends LOTMob implements GeoEntity {

    /**
     * GeckoLib animation cache for this entity, handed out by getAnimatableInstanceCache().
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Rotation requested while a blast is active. setYRot/setXRot store it here and tick() eases
     * toward it. It is neither synced nor saved.
     */
    private float targetYRot = 0F;
    private float targetXRot = 0F;

    /**
     * Moves current toward target by at most speed degrees, along the shorter way round the
     * circle. Example: current 170, target -170 gives delta -340, which wraps to +20; with speed
     * 2.5 the result is 172.5. The result is not wrapped back into the -180 to 180 range.
     */
    private static float lerpAngle(float current, float target, float speed) {
        float delta = target - current;
        while (delta > 180F) delta -= 360F;
        while (delta < -180F) delta += 360F;
        float step = Math.signum(delta) * Math.min(Math.abs(delta), speed);
        return current + step;
    }

    /**
     * Ticks left before a new attack may be rolled, lowered by one each normal tick. This value is
     * not written to NBT.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Holds a WyvernAnimationState id; the predicate uses it to choose between the fly, walk and
     * idle animations.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Counts ticks while resting. tick() ends the rest at 2400 and actuallyHurt() resets it to 0.
     */
    private static final EntityDataAccessor<Integer> REST_TIME =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Bite countdown. triggerBite() sets it to BITE_DURATION and tick() lowers it by one each
     * tick.
     */
    private static final EntityDataAccessor<Integer> BITE_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BLAST_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TAIL_SHOOT_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Grace ticks after landing: it is held at 5 while airborne and counted down on the ground
     * before WAS_FLYING is cleared.
     */
    private static final EntityDataAccessor<Integer> FLY_TRANSITION_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SWEEP_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Attack flags paired with the tick counters; each is true while its counter is above zero and
     * is read by isAttacking() and the animation predicate.
     */
    private static final EntityDataAccessor<Boolean> IS_SWEEPING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> IS_BITING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_BLASTING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_TAIL_SHOOTING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Stays true for up to 5 ground ticks after the last airborne tick, so the fly animation does
     * not flicker on brief contact with the ground.
     */
    private static final EntityDataAccessor<Boolean> WAS_FLYING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_RESTING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);

    /**
     * Fake-death state: while this is true, tick() runs only tickFakeDeath(), and actuallyHurt()
     * ignores all damage.
     */
    private static final EntityDataAccessor<Boolean> IS_FAKE_DEAD =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> FAKE_DEATH_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_REASSEMBLING =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.BOOLEAN);
    /**
     * Counts down from REASSEMBLY_DURATION during reassembly.
     */
    private static final EntityDataAccessor<Integer> REASSEMBLY_TICKS =
        SynchedEntityData.defineId(BoneWyvernMob.class, EntityDataSerializers.INT);
    /**
     * Lengths in ticks, measured from the moment the matching trigger method sets its timer.
     */
    public static final int BITE_DURATION = 60;
    public static final int SWEEP_DURATION = 60;
    public static final int BLAST_DURATION = 60;
    public static final int TAIL_SHOOT_DURATION = 60;
    public static final int REASSEMBLY_DURATION = 30;
    /**
     * Timers count down, so each hit tick is the timer value at which the effect fires. A bite
     * lands once its timer has dropped 25 from 60; a blast fires on the first tick, at 59.
     */
    static final int BITE_HIT_TICK = BITE_DURATION - 25;
    static final int BLAST_HIT_TICK = BLAST_DURATION - 1;
    static final int SWEEP_HIT_TICK = SWEEP_DURATION - 35;
    /**
     * Tail shoot fires on every tick while its timer is between 35 and 8 inclusive: 28 ticks at 3
     * bones each, or 84 projectiles per tail shoot.
     */
    static final int TAIL_SHOOT_HIT_TICK = TAIL_SHOOT_DURATION - 25;
    /**
     * A fake death lasts at least 100 ticks and ends by 300 at the latest; see tickFakeDeath().
     */
    private static final int FAKE_DEATH_MIN_TICKS = 100;
    private static final int FAKE_DEATH_MAX_TICKS = 300;
    /**
     * Ensures fake death happens only once per entity. It is saved as HasFakedDeath, so reloading
     * does not grant another one.
     */
    private boolean hasFakedDeath = false;

    /**
     * Animation states, stored in ANIMATION_STATE as their integer id.
     */
    public enum WyvernAnimationState {
        IDLE(0), WALK(1), FLY(2), BLAST(3), BITE(4), TAIL_SHOOT(5),
        FAKE_DEATH(6), REASSEMBLY(7), SWEEP(8);

        private final int id;

        WyvernAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear search over the values; an unknown id, such as one from damaged save data,
         * becomes IDLE instead of throwing.
         */
        public static WyvernAnimationState fromId(int id) {
            for (WyvernAnimationState state : values()) {
                if (state.id == id) return state;
            }
            return IDLE;
        }
    }

    public BoneWyvernMob(EntityType<? extends BoneWyvernMob> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * While a blast runs, an incoming yaw is only recorded as the target, so goals and look
     * control cannot snap the body. tick() then applies it at 2.5 degrees per tick.
     */
    @Override
    public void setYRot(float yRot) {
        if (getBlastTicks() > 0) {
            targetYRot = yRot;
        } else {
            super.setYRot(yRot);
        }
    }

    /**
     * Pitch counterpart of setYRot, with the same blast-time interception.
     */
    @Override
    public void setXRot(float xRot) {
        if (getBlastTicks() > 0) {
            targetXRot = xRot;
        } else {
            super.setXRot(xRot);
        }
    }

    /**
     * Lower numbers have higher priority. Targeting first retaliates against attackers and alerts
     * others, then keeps the current target, then searches periodically for the nearest target.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new WyvernRandomFlyGoal(this, 0.6, 150));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        this.targetSelector.addGoal(2, new TrackTargetGoal(this));
        this.targetSelector.addGoal(3, new PeriodicNearestTargetGoal(this, 2000, 100));
    }

    /**
     * Client copies return right after super.tick(); every state change below runs on the server
     * and reaches clients through the synced data. The order of steps matters: hit checks read
     * timer values from the previous tick before the countdowns below lower them.
     */
    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }

        // Zeroing fall distance on every airborne tick keeps a long flight from adding up into
        // fall damage when the mob lands.
        if (!onGround()) {
            this.fallDistance = 0.0f;
        }

        // fake death completely overrides all other behavior
        if (isFakeDead()) {
            tickFakeDeath();
            return; // returns early so no movement, attacks, or ability triggers happen
        }
        if (isReassembling()) {
            tickReassembly();
            return; // same deal while reassembling
        }

        LivingEntity target = this.getTarget();

        // Eases the real rotation toward the stored target by 2.5 degrees per tick; a 90 degree
        // turn takes 36 of the blast's 60 ticks. The previous-rotation and head fields get the
        // same value so clients neither interpolate nor turn the head apart from the body. super
        // setters are used because this class's own setters would only store the value as a target
        // again.
        if (getBlastTicks() > 0) {
            float slowSpeed = 2.5f;
            float newYRot = lerpAngle(this.getYRot(), targetYRot, slowSpeed);
            float newXRot = lerpAngle(this.getXRot(), targetXRot, slowSpeed);
            super.setYRot(newYRot);
            super.setXRot(newXRot);
            this.yRotO = newYRot;
            this.xRotO = newXRot;
            this.yHeadRot = newYRot;
            this.yHeadRotO = newYRot;
        }

        // In combat, switches to the last attacker if it is within 20 blocks. The local target
        // captured above is still the old one for the rest of this tick.
        if (BeyonderUtil.inCombat(this)) {
            LivingEntity lastAttacker = this.getLastAttacker();
            if (lastAttacker != null && lastAttacker.distanceTo(this) < 20.0f && lastAttacker != this) {
                this.setTarget(lastAttacker);
            }

            // passive contact damage
            if (target != null && tickCount % 40 == 0 && getBiteTicks() == 0 && getBlastTicks() == 0 && getTailShootTicks() == 0 && getSweepTicks() == 0 && !isFakeDead()) {
                for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 5F)) {
                    if (BeyonderUtil.isLookingAt(this, entity, 90)) {
                        entity.hurt(this.level().damageSources().mobAttack(this), 15F);
                    }
                }
            }
        }

        if (this.getBiteTicks() == BITE_HIT_TICK) {
            performBiteAttack();
        }
        if (this.getSweepTicks() == SWEEP_HIT_TICK) {
            performSweepAttack();
        }
        if (this.getBlastTicks() == BLAST_HIT_TICK) {
            performBlastAttack();
        }
        // Inclusive window from 35 down to 8; a timer at 0 fails the lower bound, so nothing fires
        // when idle.
        if (this.getTailShootTicks() <= TAIL_SHOOT_HIT_TICK && this.getTailShootTicks() >= (TAIL_SHOOT_HIT_TICK - 27)) {
            performTailShootAttack();
        }

        // Starts a rest whenever tickCount reaches a multiple of 12000. tickCount >= 1 excludes
        // tick 0.
        if (tickCount % 12000 == 0 && tickCount >= 1) {
            this.setIsResting(true);
        }
        if (this.getAttackCooldown() >= 1) {
            this.setAttackCooldown(this.getAttackCooldown() - 1);
        }
        if (this.getIsResting()) {
            this.setRestTime(this.getRestTime() + 1);
        }
        // Rest lasts 2400 counted ticks, unless damage in actuallyHurt() clears it sooner.
        if (this.getRestTime() >= 2400) {
            setIsResting(false);
            setRestTime(0);
        }

        if (target != null) {
            forceLookAtEntity(target);
            double distance = target.distanceTo(this);

            // Every 30 ticks, if the target is within 13 blocks and no attack is running, launches
            // away horizontally at 4 blocks per tick with a slight lift. hurtMarked makes the
            // server send the new velocity to clients.
            if (tickCount % 30 == 0 && distance <= 13.0 && !isAttacking()) {
                Vec3 awayDir = this.position().subtract(target.position()).normalize();
                this.setDeltaMovement(awayDir.x * 4.0, 0.25, awayDir.z * 4.0);
                this.hurtMarked = true;
            }

            // New attacks are rolled only every 10th tick, and only with no attack running and the
            // cooldown at 0. Example: at 25 blocks, a roll of 0.72 falls in the 0.70 to 0.90 band
            // and picks blast. The close-range odds are 45% bite, 25% sweep, 20% blast and 10%
            // tail shoot.
            if (!isAttacking() && getAttackCooldown() == 0 && tickCount % 10 == 0) {
                double roll = Math.random();

                if (distance <= 30.0) {
                    // close: everything available including bite and sweep
                    if (roll < 0.45) {
                        triggerBite();
                    } else if (roll < 0.70) {
                        triggerSweep();
                    } else if (roll < 0.90) {
                        triggerBlast();
                    } else {
                        triggerTailShoot();
                    }
                } else if (distance <= 35.0) {
                    // mid range: sweep and ranged, no bite since it is out of reach
                    if (roll < 0.45) {
                        triggerSweep();
                    } else if (roll < 0.80) {
                        triggerBlast();
                    } else {
                        triggerTailShoot();
                    }
                } else {
                    // long range: ranged attacks only
                    if (roll < 0.55) {
                        triggerBlast();
                    } else {
                        triggerTailShoot();
                    }
                }
            }
        } else {
            // Without a target, the mob stops flying when BeyonderUtil.closeToShadow holds and it
            // is out of combat.
            if (BeyonderUtil.closeToShadow(this) && !BeyonderUtil.inCombat(this)) {
                this.setIsFlying(false);
            }
        }

        // Tail shooting keeps the mob grounded: flying is cleared every tick, and while airborne
        // it falls at a fixed 0.3 per tick with horizontal speed damped to 85%.
        if (this.isTailShooting()) {
            this.setIsFlying(false);
            if (!this.onGround()) {
                Vec3 motion = this.getDeltaMovement();
                this.setDeltaMovement(motion.x * 0.85, -0.3, motion.z * 0.85);
                this.hurtMarked = true;
            }
        }

        // Each countdown clears its flag and resets the animation to IDLE on the tick it reaches
        // 0; tick() then picks the movement animation for that tick.
        int biteTicks = this.getBiteTicks();
        if (biteTicks > 0) {
            biteTicks--;
            this.setBiteTicks(biteTicks);
            if (biteTicks == 0) {
                this.setIsBiting(false);
                this.setAnimationState(WyvernAnimationState.IDLE);
            }
        }

        int sweepTicks = this.getSweepTicks();
        if (sweepTicks > 0) {
            sweepTicks--;
            this.setSweepTicks(sweepTicks);
            if (sweepTicks == 0) {
                this.setIsSweeping(false);
                this.setAnimationState(WyvernAnimationState.IDLE);
            }
            // On last tick of sweep, randomly follow up with blast or tail shoot
            if (sweepTicks == 1 && target != null) {
                // The two separate random draws give 50% blast, 25% tail shoot and 25% no
                // follow-up. The follow-up overwrites the attack cooldown with its own value.
                if (Math.random() > 0.5) {
                    triggerBlast();
                } else if (Math.random() > 0.5) {
                    triggerTailShoot();
                }
            }
        }

        int blastTicks = this.getBlastTicks();
        if (blastTicks > 0) {
            blastTicks--;
            this.setBlastTicks(blastTicks);
            if (blastTicks == 0) {
                this.setIsBlasting(false);
                this.setAnimationState(WyvernAnimationState.IDLE);
            }
        }

        int tailTicks = this.getTailShootTicks();
        if (tailTicks > 0) {
            tailTicks--;
            this.setTailShootTicks(tailTicks);
            if (tailTicks == 0) {
                this.setIsTailShooting(false);
                this.setAnimationState(WyvernAnimationState.IDLE);
            }
        }

        // Any airborne tick resets the grace period to 5, so WAS_FLYING clears only after 5
        // straight ground ticks.
        boolean isFlyingNow = !this.onGround();
        int flyTransTicks = this.getFlyTransitionTicks();
        if (isFlyingNow) {
            flyTransTicks = 5;
            this.setWasFlying(true);
            this.setFlyTransitionTicks(flyTransTicks);
        } else if (flyTransTicks > 0) {
            flyTransTicks--;
            this.setFlyTransitionTicks(flyTransTicks);
            if (flyTransTicks == 0) {
                this.setWasFlying(false);
            }
        }

        // Skipped during attacks so the attack's animation state is not overwritten.
        if (!this.isAttacking()) {
            updateMovementAnimation();
        }
    }

    /**
     * Called from tick() in place of all normal behaviour. It counts ticks, lets the body sink
     * with vertical speed falling by 0.02 per tick down to -0.08, damps horizontal speed to 40%
     * and stops navigation. From tick 100 on, it revives if the target is within 20 blocks; at
     * tick 300 it revives regardless. Example: with the target standing 15 blocks away the whole
     * time, reassembly starts at tick 100.
     */
    private void tickFakeDeath() {
        int ticks = getFakeDeathTicks() + 1;
        setFakeDeathTicks(ticks);

        LivingEntity target = this.getTarget();

        // drop to the ground and stay there
        Vec3 motion = this.getDeltaMovement();
        double newY = onGround() ? 0 : Math.max(motion.y - 0.02, -0.08);
        this.setDeltaMovement(motion.x * 0.4, newY, motion.z * 0.4);
        this.hurtMarked = true;
        this.getNavigation().stop();
        setAnimationState(WyvernAnimationState.FAKE_DEATH);

        if (ticks >= FAKE_DEATH_MIN_TICKS) {
            boolean targetClose = target != null && target.distanceTo(this) < 20.0;
            boolean timedOut = ticks >= FAKE_DEATH_MAX_TICKS;

            if (targetClose || timedOut) {
                setIsFakeDead(false);
                setFakeDeathTicks(0);
                triggerReassembly();
            }
        }
    }

    /**
     * Counts REASSEMBLY_TICKS from 30 down to 0 and then ends on the next tick, about 31 ticks in
     * all. Because tick() returns early during fake death and reassembly, the attack cooldown is
     * not counted down there, so the value in effect after revival is the 40 set here.
     */
    private void tickReassembly() {
        setAnimationState(WyvernAnimationState.REASSEMBLY);
        this.getNavigation().stop();

        Vec3 motion = this.getDeltaMovement();
        double newY = onGround() ? 0 : Math.max(motion.y - 0.02, -0.08);
        this.setDeltaMovement(motion.x * 0.6, newY, motion.z * 0.6);
        this.hurtMarked = true;

        int ticks = getReassemblyTicks();
        if (ticks > 0) {
            setReassemblyTicks(ticks - 1);
        } else {
            setIsReassembling(false);
            // now fully alive, back to normal behavior with a short cooldown before attacking
            setAttackCooldown(40);
        }
    }

    /**
     * Clears every attack flag and timer, so no pending hit tick fires after revival. It is called
     * from actuallyHurt() the first time health falls to a quarter of the maximum.
     */
    public void triggerFakeDeath() {
        setIsFakeDead(true);
        setFakeDeathTicks(0);
        setAnimationState(WyvernAnimationState.FAKE_DEATH);
        // reset all active attack states
        setIsSweeping(false);
        setSweepTicks(0);
        setIsBiting(false);
        setBiteTicks(0);
        setIsBlasting(false);
        setBlastTicks(0);
        setIsTailShooting(false);
        setTailShootTicks(0);
        // set a long cooldown so it does not immediately attack again after reviving
        setAttackCooldown(330);
        this.getNavigation().stop();
    }

    /**
     * Called from tickFakeDeath() once its wake condition holds; tick() then routes to
     * tickReassembly() until the timer runs out.
     */
    public void triggerReassembly() {
        setIsReassembling(true);
        setReassemblyTicks(REASSEMBLY_DURATION);
        setAnimationState(WyvernAnimationState.REASSEMBLY);
        setAttackCooldown(50);
    }

    /**
     * With a target, lunges by adding twice the look vector to the current velocity. Its hit lands
     * later, in performBiteAttack().
     */
    public void triggerBite() {
        if (this.getTarget() != null) {
            Vec3 lookVec = this.getLookAngle().scale(2.0);
            this.setDeltaMovement(this.getDeltaMovement().add(lookVec));
            this.hurtMarked = true;
        }
        setBiteTicks(BITE_DURATION);
        setIsBiting(true);
        setAttackCooldown(80);
        setAnimationState(WyvernAnimationState.BITE);
    }

    /**
     * Copies the current rotation into the targets so the easing in tick() starts with no turn
     * until setYRot/setXRot supply a new angle.
     */
    public void triggerBlast() {
        setBlastTicks(BLAST_DURATION);
        setIsBlasting(true);
        setAttackCooldown(120);
        setAnimationState(WyvernAnimationState.BLAST);
        targetYRot = this.getYRot();
        targetXRot = this.getXRot();
    }

    /**
     * Also clears flying; tick() keeps clearing it and pulling the mob down for the whole tail
     * shoot.
     */
    public void triggerTailShoot() {
        setTailShootTicks(TAIL_SHOOT_DURATION);
        setIsTailShooting(true);
        setAttackCooldown(100);
        setIsFlying(false);
        setAnimationState(WyvernAnimationState.TAIL_SHOOT);
    }

    /**
     * Grounds the mob, like triggerTailShoot(), and sets a 90 tick cooldown.
     */
    public void triggerSweep() {
        setSweepTicks(SWEEP_DURATION);
        setIsSweeping(true);
        setAttackCooldown(90);
        setIsFlying(false);
        setAnimationState(WyvernAnimationState.SWEEP);
    }

    /**
     * Hits every non-ally within 14 blocks that lies inside a 60 degree look cone: 45 damage, 100
     * ticks of wither and of slowness at amplifier 5, and a 100 tick block on beneficial effects.
     */
    private void performBiteAttack() {
        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 14F)) {
            if (BeyonderUtil.isLookingAt(this, entity, 60)) {
                entity.hurt(level().damageSources().mobAttack(this), 45F);
                BeyonderUtil.applyMobEffect(entity, MobEffects.WITHER, 100, 5, false, false);
                BeyonderUtil.applyMobEffect(entity, MobEffects.MOVEMENT_SLOWDOWN, 100, 5, false, false);
                BeyonderUtil.applyBeneficialEffectBlocker(entity, 100);
            }
        }
    }

    /**
     * Spawns one green beam, which does not break blocks or start fires, 5 blocks ahead along the
     * horizontal look direction. Because getEyeY() is overridden, its height is Y + 1.6 + 5.
     */
    private void performBlastAttack() {
        DragonBreathEntity dragonBreath = new DragonBreathEntity(EntityInit.DRAGON_BREATH_ENTITY.get(), this.level());
        dragonBreath.setDestroyBlocks(false);
        Vec3 lookVec = this.getLookAngle();
        dragonBreath.teleportTo(this.getX() + lookVec.scale(5).x(), this.getEyeY() + 5,
            this.getZ() + lookVec.scale(5).z());
        dragonBreath.setDamage(25);
        dragonBreath.setOwner(this);
        dragonBreath.setIsLivingOwner(true);
        dragonBreath.setSize(3);
        dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.GREEN);
        dragonBreath.setIsDragonbreath(false);
        dragonBreath.setDecay(true);
        dragonBreath.setCausesFire(false);
        dragonBreath.setDuration(8);
        dragonBreath.setCharge(25);
        dragonBreath.setRange(200);
        this.level().addFreshEntity(dragonBreath);
    }

    /**
     * Aims from a point 5 * scaleSize() above the feet toward the middle of the target's height,
     * or along the look vector with no target, at speed 9. Each of the three bones starts one
     * direction length behind the centre of the block the mob stands on, shifted by a random
     * horizontal offset and given a random scale.
     */
    private void performTailShootAttack() {
        LivingEntity target = this.getTarget();
        Vec3 direction;
        if (target != null) {
            direction = target.position()
                .add(0, target.getBbHeight() / 2, 0)
                .subtract(this.position().add(0, 5.0f * scaleSize(), 0))
                .normalize()
                .scale(9F);
        } else {
            direction = this.getLookAngle().normalize().scale(9F);
        }
        for (int i = 0; i < 3; i++) {
            BoneProjectileEntity bone = new BoneProjectileEntity(EntityInit.BONE_PROJECTILE.get(), this.level());
            bone.setDeltaMovement(direction);
            bone.setOwner(this);
            BeyonderUtil.setScale(bone, BeyonderUtil.getRandomInRange(3F));
            bone.hurtMarked = true;
            Vec3 pos = this.getOnPos().getCenter();
            bone.teleportTo(pos.x() - direction.x + BeyonderUtil.getRandomInRange(4),
                this.getY() + 5.0f * scaleSize(),
                pos.z() - direction.z + BeyonderUtil.getRandomInRange(4));
            this.level().addFreshEntity(bone);
        }
    }

    /**
     * Unlike the bite, uses no look cone: it hits every non-ally within 14 blocks whose
     * bounding-box centre is within 6 blocks vertically of the wyvern's own centre.
     */
    private void performSweepAttack() {

        double midY = this.getBoundingBox().getCenter().y;

        for (LivingEntity entity : BeyonderUtil.getNonAlliesNearby(this, 14F)) {
            double entityMidY = entity.getBoundingBox().getCenter().y;
            if (Math.abs(entityMidY - midY) > 6.0) {
                continue;
            }

            // Deals 50 damage, then replaces the victim's velocity with a horizontal push of 5
            // away from the wyvern plus 0.5 upward.
            entity.hurt(level().damageSources().mobAttack(this), 50F);
            Vec3 knockDir = entity.position().subtract(this.position()).normalize();
            entity.setDeltaMovement(knockDir.x * 5.0, 0.5, knockDir.z * 5.0);
            entity.hurtMarked = true;
        }
    }

    /**
     * Fire never sets this mob alight; the fire duration is turned into whole seconds for
     * scorchEyes instead. Example: 30 ticks is 1.5 seconds, which truncates to 1.
     */
    @Override
    public void igniteForTicks(int fireTicks) {
        float seconds = fireTicks / 20F;
        ProfaneSentence.scorchEyes(this, (int)seconds);
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Damage tagged as fire is ignored outright; all other damage uses the normal checks.
     */
    @Override
    public boolean isInvulnerableTo(@NotNull DamageSource source) {
        if (source.is(DamageTypeTags.IS_FIRE)) {
            return true;
        }
        return super.isInvulnerableTo(source);
    }

    @Override
    protected boolean flyingWhenTargeting() {
        return true;
    }

    /**
     * True during the two attacks that also clear flying.
     */
    @Override
    protected boolean isGroundAttacking() {
        return this.isTailShooting() || this.isSweeping();
    }

    /**
     * Takes no damage while fake-dead or reassembling. After damage lands, the first time health
     * is positive and at or below a quarter of the maximum (175 of 700), it starts fake death and
     * skips the rest. Otherwise it takes off with a 0.2 upward push, targets the attacking living
     * entity and ends any rest.
     */
    @Override
    protected void actuallyHurt(@NotNull DamageSource damageSource, float damageAmount) {
        if (isFakeDead() || isReassembling()) {
            return;
        }
        super.actuallyHurt(damageSource, damageAmount);

        if (!hasFakedDeath && getHealth() > 0 && getHealth() <= getMaxHealth() * 0.25f) {
            hasFakedDeath = true;
            triggerFakeDeath();
            return;
        }

        if (this.getTarget() == null || !this.getIsFlying()) {
            this.setDeltaMovement(this.getDeltaMovement().add(0, 0.2, 0));
            this.setIsFlying(true);
        }
        if (damageSource.getEntity() instanceof LivingEntity living && living != this) {
            this.setTarget(living);
        }
        this.setRestTime(0);
        this.setIsResting(false);
    }

    @Override
    public float getFlySpeed() {
        // 0.55 normally, or 0.95 with a speed effect.
        float bonus = this.hasEffect(MobEffects.MOVEMENT_SPEED) ? 0.4f : 0f;
        return 0.55F + bonus;
    }

    /**
     * Keeps 20 blocks away when an attack is ready and 10 during the cooldown, plus the target's
     * width truncated to an int. Example: a 0.6-wide target adds 0.
     */
    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        int width = target == null ? 0 : (int) target.getBbWidth();
        return (this.getAttackCooldown() == 0 ? 20 : 10) + width;
    }

    @Override
    public double getEyeY() {
        // Fixed eye height of 1.6 above the feet, regardless of size. Blast placement depends on
        // this value.
        return this.getY() + 1.6;
    }

    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // Drops self-targeting here, so no other path can make the mob attack itself.
        if (target == this) return;
        super.setTarget(target);
    }

    @Override
    public void handleFlyingWithTarget(LivingEntity target) {
        // Altitude cap: a negative surface height is treated as not found and skipped. At 50 or
        // more blocks above the surface, vertical speed is eased 15% per tick toward a downward
        // speed proportional to the height over surface + 49, and horizontal speed is damped.
        // Example: surface 60 and Y 115 give a desired -0.6, so from 0 the new vertical speed is
        // -0.09.
        double surfaceY = BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
        if (surfaceY >= 0 && this.getY() - surfaceY >= 50.0) {
            Vec3 cur = this.getDeltaMovement();
            double capY = surfaceY + 49.0;
            double dy = capY - this.getY();
            double desiredVY = Math.min(0.0, dy * 0.1);
            this.setDeltaMovement(cur.x * 0.85, cur.y + (desiredVY - cur.y) * 0.15, cur.z * 0.85);
            this.hurtMarked = true;
            forceLookAtEntity(target);
            return;
        }
        super.handleFlyingWithTarget(target);
    }

    @Override
    public void knockback(double strength, double x, double z) {
        // intentionally blank: the wyvern ignores all knockback
    }

    public int getMaxFallDistance() {
        // Allows 100 blocks of drop while flying but only 3 on foot.
        return this.getIsFlying() ? 100 : 3;
    }

    @Override
    public boolean shouldStopNavigation() {
        return true;
    }

    public double getMeleeAttackRangeSqr(@NotNull LivingEntity pEntity) {
        // Squared distance: 9 means 3 blocks.
        return 9D;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity pEntity) {
        double d0 = this.distanceToSqr(pEntity.getX(), pEntity.getY(), pEntity.getZ());
        return d0 <= this.getMeleeAttackRangeSqr(pEntity);
    }

    public boolean shouldRenderAtSqrDistance(double distance) {
        // Squared distance: the mob is drawn out to about 707 blocks.
        return distance < 500000;
    }

    @Override
    public @NotNull AABB getBoundingBoxForCulling() {
        return new AABB(this.getX() - 500, this.getY() - 500, this.getZ() - 500,
            this.getX() + 500, this.getY() + 500, this.getZ() + 500);
    }

    /**
     * Flying, or the post-landing grace period, takes precedence over walking; walking needs
     * horizontal speed above 0.01 per tick, since 0.01 squared is 0.0001.
     */
    private void updateMovementAnimation() {
        if (this.shouldUseFlyAnimation() || this.getIsFlying()) {
            this.setAnimationState(WyvernAnimationState.FLY);
        } else if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001) {
            this.setAnimationState(WyvernAnimationState.WALK);
        } else {
            this.setAnimationState(WyvernAnimationState.IDLE);
        }
    }

    public boolean shouldUseFlyAnimation() {
        return this.getWasFlying() || this.getFlyTransitionTicks() > 0;
    }

    /**
     * Based on the flags, not the timers; the two are kept in step by the trigger methods, the
     * countdowns in tick(), triggerFakeDeath() and readAdditionalSaveData().
     */
    public boolean isAttacking() {
        return this.isBiting() || this.isBlasting() || this.isTailShooting() || this.isSweeping();
    }

    public boolean isBiting() { return this.entityData.get(IS_BITING); }
    public int getBiteTicks() { return this.entityData.get(BITE_TICKS); }
    /**
     * The attack setters are private, so attacks can only start through the trigger methods and
     * only end through tick() or triggerFakeDeath().
     */
    private void setBiteTicks(int t) { this.entityData.set(BITE_TICKS, t); }
    private void setIsBiting(boolean b) { this.entityData.set(IS_BITING, b); }

    public boolean isBlasting() { return this.entityData.get(IS_BLASTING); }
    public int getBlastTicks() { return this.entityData.get(BLAST_TICKS); }
    private void setBlastTicks(int t) { this.entityData.set(BLAST_TICKS, t); }
    private void setIsBlasting(boolean b) { this.entityData.set(IS_BLASTING, b); }

    public boolean isTailShooting() { return this.entityData.get(IS_TAIL_SHOOTING); }
    public int getTailShootTicks() { return this.entityData.get(TAIL_SHOOT_TICKS); }
    private void setTailShootTicks(int t) { this.entityData.set(TAIL_SHOOT_TICKS, t); }
    private void setIsTailShooting(boolean b) { this.entityData.set(IS_TAIL_SHOOTING, b); }

    public boolean isSweeping() { return this.entityData.get(IS_SWEEPING); }
    public int getSweepTicks() { return this.entityData.get(SWEEP_TICKS); }
    private void setSweepTicks(int t) { this.entityData.set(SWEEP_TICKS, t); }
    private void setIsSweeping(boolean b) { this.entityData.set(IS_SWEEPING, b); }

    private int getFlyTransitionTicks() { return this.entityData.get(FLY_TRANSITION_TICKS); }
    private void setFlyTransitionTicks(int t) { this.entityData.set(FLY_TRANSITION_TICKS, t); }
    private boolean getWasFlying() { return this.entityData.get(WAS_FLYING); }
    private void setWasFlying(boolean b) { this.entityData.set(WAS_FLYING, b); }

    public boolean isFakeDead() { return this.entityData.get(IS_FAKE_DEAD); }
    public void setIsFakeDead(boolean b) { this.entityData.set(IS_FAKE_DEAD, b); }
    public int getFakeDeathTicks() { return this.entityData.get(FAKE_DEATH_TICKS); }
    public void setFakeDeathTicks(int t) { this.entityData.set(FAKE_DEATH_TICKS, t); }
    public boolean isReassembling() { return this.entityData.get(IS_REASSEMBLING); }
    public void setIsReassembling(boolean b) { this.entityData.set(IS_REASSEMBLING, b); }
    public int getReassemblyTicks() { return this.entityData.get(REASSEMBLY_TICKS); }
    public void setReassemblyTicks(int t) { this.entityData.set(REASSEMBLY_TICKS, t); }

    public boolean getIsResting() { return this.entityData.get(IS_RESTING); }
    public void setIsResting(boolean r) { this.entityData.set(IS_RESTING, r); }
    public int getRestTime() { return this.entityData.get(REST_TIME); }
    public void setRestTime(int t) { this.entityData.set(REST_TIME, t); }
    public int getAttackCooldown() { return this.entityData.get(ATTACK_COOLDOWN); }
    public void setAttackCooldown(int c) { this.entityData.set(ATTACK_COOLDOWN, c); }
    public WyvernAnimationState getCurrentAnimationState() {
        return WyvernAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }
    public void setAnimationState(WyvernAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }
    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.CORPSECOLLECTOR.get();
    }
    @Override
    public int getCurrentSequence() {
        return 6;
    }
    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    /**
     * Health and armour are far above the values that Animal.createMobAttributes() starts from.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 700.0D)
            .add(Attributes.ATTACK_DAMAGE, 18.0D)
            .add(Attributes.FOLLOW_RANGE, 80.0D)
            .add(Attributes.ARMOR, 13)
            .add(Attributes.ARMOR_TOUGHNESS, 7)
            .add(Attributes.ATTACK_SPEED, 6)
            .add(Attributes.MOVEMENT_SPEED, 0.28D)
            .build();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(REST_TIME, 0);
        builder.define(ANIMATION_STATE, WyvernAnimationState.IDLE.getId());
        builder.define(BITE_TICKS, 0);
        builder.define(BLAST_TICKS, 0);
        builder.define(TAIL_SHOOT_TICKS, 0);
        builder.define(FLY_TRANSITION_TICKS, 0);
        builder.define(SWEEP_TICKS, 0);
        builder.define(IS_SWEEPING, false);
        builder.define(IS_RESTING, false);
        builder.define(IS_BITING, false);
        builder.define(IS_BLASTING, false);
        builder.define(IS_TAIL_SHOOTING, false);
        builder.define(WAS_FLYING, false);
        builder.define(IS_FAKE_DEAD, false);
        builder.define(FAKE_DEATH_TICKS, 0);
        builder.define(IS_REASSEMBLING, false);
        builder.define(REASSEMBLY_TICKS, 0);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
        compound.putInt("BiteTicks", getBiteTicks());
        compound.putInt("BlastTicks", getBlastTicks());
        compound.putInt("SweepTicks", getSweepTicks());
        compound.putInt("TailShootTicks", getTailShootTicks());
        compound.putInt("FlyTransitionTicks", getFlyTransitionTicks());
        compound.putBoolean("WasFlying", getWasFlying());
        compound.putBoolean("Resting", this.getIsResting());
        compound.putBoolean("IsFakeDead", isFakeDead());
        compound.putInt("FakeDeathTicks", getFakeDeathTicks());
        compound.putBoolean("IsReassembling", isReassembling());
        compound.putInt("ReassemblyTicks", getReassemblyTicks());
        compound.putBoolean("HasFakedDeath", hasFakedDeath);
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Missing keys read as 0 or false, which gives the idle defaults. The four attack flags
        // are set last, from the loaded timers, so each flag is true exactly when its timer is
        // positive.
        this.setAnimationState(WyvernAnimationState.fromId(compound.getInt("AnimationState")));
        setBiteTicks(compound.getInt("BiteTicks"));
        setBlastTicks(compound.getInt("BlastTicks"));
        setTailShootTicks(compound.getInt("TailShootTicks"));
        setSweepTicks(compound.getInt("SweepTicks"));
        setFlyTransitionTicks(compound.getInt("FlyTransitionTicks"));
        setWasFlying(compound.getBoolean("WasFlying"));
        this.setIsResting(compound.getBoolean("Resting"));
        setIsFakeDead(compound.getBoolean("IsFakeDead"));
        setFakeDeathTicks(compound.getInt("FakeDeathTicks"));
        setIsReassembling(compound.getBoolean("IsReassembling"));
        setReassemblyTicks(compound.getInt("ReassemblyTicks"));
        hasFakedDeath = compound.getBoolean("HasFakedDeath");
        setIsBiting(getBiteTicks() > 0);
        setIsBlasting(getBlastTicks() > 0);
        setIsTailShooting(getTailShootTicks() > 0);
        setIsSweeping(getSweepTicks() > 0);
    }

    /**
     * Navigation is inert: its tick does nothing and both moveTo calls fail, so goals cannot path
     * the mob. Motion comes only from direct velocity changes.
     */
    protected PathNavigation createNavigation(Level pLevel) {
        FlyingPathNavigation flyingpathnavigation = new FlyingPathNavigation(this, pLevel) {
            @Override
            public void tick() {}
            @Override
            public boolean moveTo(double pX, double pY, double pZ, double pSpeed) { return false; }
            @Override
            public boolean moveTo(Entity pEntity, double pSpeed) { return false; }
        };
        flyingpathnavigation.setCanOpenDoors(false);
        flyingpathnavigation.setCanFloat(true);
        flyingpathnavigation.setCanPassDoors(true);
        return flyingpathnavigation;
    }

    @Override
    public float getPathfindingMalus(PathType pPathType) {
        // Open space is free and blocked or fence cells are marked impassable with -1; every other
        // path type keeps the superclass cost.
        return pPathType == PathType.OPEN ? 0.0F : pPathType == PathType.BLOCKED || pPathType == PathType.FENCE ? -1.0F : super.getPathfindingMalus(pPathType);
    }

    @Nullable
    @Override
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        // Returns a fresh wyvern and ignores the partner argument.
        return new BoneWyvernMob(EntityInit.BONE_WYVERN.get(), serverLevel);
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    /**
     * In the overworld, spawns only at night and then passes only about 1% of checks, using
     * Math.random rather than the supplied random. In every dimension, the spawn position and the
     * block above it must both be air.
     */
    public static boolean checkWyvernSpawnRules(EntityType<? extends BoneWyvernMob> entityType,
                                                 ServerLevelAccessor level,
                                                 MobSpawnType spawnType,
                                                 BlockPos pos,
                                                 RandomSource random) {
        if (level.getLevel().dimension() == Level.OVERWORLD) {
            if (level.getLevel().isDay()) return false;
            if (Math.random() > 0.01) return false;
        }
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar registrar) {
        // One controller with no transition ticks, whose animation is chosen each frame by
        // predicate().
        registrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    /**
     * Checks run in priority order: fake death holds its last frame, reassembly and the attack
     * flags each play once, and then ANIMATION_STATE chooses looping fly or walk. Any other state,
     * including IDLE, loops idle.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        if (isFakeDead()) {
            state.getController().setAnimation(RawAnimation.begin().then("fake_death", Animation.LoopType.HOLD_ON_LAST_FRAME));
            return PlayState.CONTINUE;
        }
        if (isReassembling()) {
            state.getController().setAnimation(RawAnimation.begin().then("reassembly", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (isBiting()) {
            state.getController().setAnimation(RawAnimation.begin().then("bite", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (isSweeping()) {
            state.getController().setAnimation(RawAnimation.begin().then("sweep", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (isBlasting()) {
            state.getController().setAnimation(RawAnimation.begin().then("blast", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (isTailShooting()) {
            state.getController().setAnimation(RawAnimation.begin().then("tailshoot", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (getCurrentAnimationState() == WyvernAnimationState.FLY) {
            state.getController().setAnimation(RawAnimation.begin().then("fly", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        if (getCurrentAnimationState() == WyvernAnimationState.WALK) {
            state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        state.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
