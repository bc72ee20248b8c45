/*
 * A large hostile mob with a timer-driven two-attack combat loop, synced animation state and a
 * daylight fade-out. All combat runs on the server in tick(): cooldown ticks down, an active
 * frontal swing or ground slam counter advances, damage lands on fixed hit ticks, and a new action
 * is picked by distance once both counters are zero and the cooldown is spent. The counters,
 * cooldown, animation id and fade counter live in synched entity data, so the client-side GeckoLib
 * predicate reads the same state. The same values are saved to and restored from NBT. Static spawn
 * predicates gate where the mob may appear.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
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

public class GiantZombieMob extends LOTMob implements GeoEntity {
    /**
     * Swing counter: 0 means no swing; triggerAttack sets it to 1 and tick() raises it by one each
     * server tick until ATTACK_DURATION resets it.
     */
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(GiantZombieMob.class, EntityDataSerializers.INT);
    /**
     * Slam counter, run the same way as the swing counter, from 1 up to SLAM_DURATION.
     */
    private static final EntityDataAccessor<Integer> SLAM_TICKS = SynchedEntityData.defineId(GiantZombieMob.class, EntityDataSerializers.INT);
    /**
     * Stores a ZombieAnimationState id rather than the enum, since the synced serializer is INT;
     * read back through fromId.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(GiantZombieMob.class, EntityDataSerializers.INT);
    /**
     * Ticks left before tick() may start a new action; set to 40 after a swing or a slam that does
     * not chain into a swing.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(GiantZombieMob.class, EntityDataSerializers.INT);
    /**
     * Daytime ticks counted by handleDaylightFade; reaching FADE_DURATION discards the mob.
     */
    private static final EntityDataAccessor<Integer> FADE_TICKS = SynchedEntityData.defineId(GiantZombieMob.class, EntityDataSerializers.INT);
    /**
     * 200 ticks, which is ten seconds at the standard 20 ticks per second.
     */
    private static final int FADE_DURATION = 200;
    private static final int ATTACK_DURATION = 40;
    private static final int SLAM_DURATION = 40;
    /**
     * The swing deals damage only on tick 22 of its 40-tick run.
     */
    private static final int ATTACK_HIT_TICK = 22;
    /**
     * The slam's outer ring hits on tick 26 and its inner ring two ticks later on 28, so the two
     * waves never share a tick.
     */
    private static final int SLAM_HIT_TICK_OUTER = 26;
    private static final int SLAM_HIT_TICK_INNER = 28;

    /**
     * Animation state definitions
     */
    public enum ZombieAnimationState {
        WALK(0),
        IDLE(1),
        ATTACK(2),
        SLAM(3);

        private final int id;

        ZombieAnimationState(int id) {
            this.id = id;
        }

        /**
         * Linear scan over the four constants; any id with no match, such as a bad saved value,
         * yields IDLE.
         */
        public static ZombieAnimationState fromId(int id) {
            for (ZombieAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE; // Default fallback
        }

        public int getId() {
            return id;
        }
    }

    /**
     * GeckoLib animation cache for this single entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public GiantZombieMob(EntityType<? extends LOTMob> entityType, Level level) {
        super(entityType, level);
        // Step height of 3 lets the mob walk up ledges up to three blocks high without jumping.
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(3.0);
    }

    /**
     * Base attributes for the entity type; MOVEMENT_SPEED is a float literal widened to double by
     * add.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 250.0)
            .add(Attributes.ATTACK_DAMAGE, 16.0)
            .add(Attributes.ATTACK_SPEED, 2.0)
            .add(Attributes.MOVEMENT_SPEED, 0.3f)
            .add(Attributes.FOLLOW_RANGE, 100.0)
            .build();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_TICKS, 0);
        builder.define(SLAM_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, ZombieAnimationState.IDLE.getId());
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
        // Drives pursuit toward the target at 1.3 times base speed; the goal's own melee hit goes
        // through doHurtTarget, which deals nothing here.
        this.goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.3, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation outranks picking a target, then the nearest visible player is chosen (the
        // true argument requires line of sight).
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Ground navigation with a custom node evaluator; outside the spirit world it behaves as
        // the stock WalkNodeEvaluator.
        return new GroundPathNavigation(this, level) {
            @Override
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                this.nodeEvaluator = new WalkNodeEvaluator() {
                    @Override
                    public void prepare(PathNavigationRegion region, Mob mob) {
                        super.prepare(region, mob);

                        // In the spirit world the evaluator's width and height are forced to 1
                        // after prepare, so paths are planned as if the mob filled one block and
                        // may pass gaps its full size would not.
                        if (mob.level().dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
                            this.entityWidth = Mth.floor(1F);
                            this.entityHeight = Mth.floor(1F);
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
     * Scales damage down by Weakness level: amplifier 0 gives level 1, a 1/3 × 0.5 ≈ 16.7% cut, so
     * 60 becomes 50; level 3 or more caps the cut at 50%, so 60 becomes 30.
     */
    private float applyWeaknessModifier(float damage) {
        MobEffectInstance weakness = this.getEffect(MobEffects.WEAKNESS);
        if (weakness == null) return damage;

        int level = weakness.getAmplifier() + 1;
        float reductionFactor = Math.min(level / 3f, 1f) * 0.5f;
        return damage * (1f - reductionFactor);
    }

    @Override
    public void tick() {
        super.tick();
        // The client only plays animations from synced data; every timer and hit below runs on the
        // server.
        if (this.level().isClientSide()) return;

        handleDaylightFade();
        // handleDaylightFade may have discarded the mob this tick, so nothing further runs on a
        // removed entity.
        if (this.isRemoved()) return;

        LivingEntity target = this.getTarget();

        if (target != null) {
            forceLookAtEntity(target);
        }
        // Cooldown counts down to 0 and stops there; new actions are only picked at exactly 0.
        if (getAttackCooldown() >= 1) {
            setAttackCooldown(getAttackCooldown() -1);
        }

        // ===== ATTACK ANIMATION =====
        int attackTicks = getAttackTicks();
        if (attackTicks > 0) {
            // Called with 2 on every tick the swing is active, before the counter advances.
            BeyonderUtil.applyParalysis(this, 2);
            attackTicks++;
            setAttackTicks(attackTicks);

            // Hit tick: the box is placed 10 × scaleSize() blocks ahead along the look vector from
            // the block-center under the mob, raised to 7 × scaleSize() above its feet.
            if (attackTicks == ATTACK_HIT_TICK) {
                Vec3 lookVec = this.getLookAngle();
                Vec3 spawnPos = this.getOnPos().getCenter().add(lookVec.scale(10.0f * scaleSize()));
                double hitY = this.getY() + 7.0 * scaleSize();
                Vec3 hitCenter = new Vec3(spawnPos.x, hitY, spawnPos.z);
                // A 16-block cube around hitCenter; the query radius adds its half-diagonal 8√3 ≈
                // 13.86 to the distance to hitCenter, so at scale 1 looking level, about √(10² +
                // 7²) ≈ 12.2 + 13.86 ≈ 26 blocks.
                AABB hitBox = new AABB(
                    hitCenter.x - 8, hitCenter.y - 8, hitCenter.z - 8,
                    hitCenter.x + 8, hitCenter.y + 8, hitCenter.z + 8
                );

                // Candidates come from a radius around the mob that covers the whole box. A victim
                // must also touch the box, which at scale 1 spans 2 to 18 blocks ahead.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, (float) (hitCenter.distanceTo(this.position()) + 8 * Math.sqrt(3)))) {
                    // Undead entities are spared unless they are players, and allies are skipped
                    // again inside the loop.
                    if (BeyonderUtil.isUndead(living) && !(living instanceof Player)) continue;
                    if (BeyonderUtil.areAllies(living, this)) continue;
                    if (living.getBoundingBox().intersects(hitBox)) {
                        // Base 60 reduced by Weakness, then multiplied by scaleSize() when
                        // applied.
                        float damage = applyWeaknessModifier(60.0f);
                        living.hurt(BeyonderUtil.genericSource(this, living), damage * scaleSize());
                    }
                }

                if (this.level() instanceof ServerLevel serverLevel) {
                    // Five calls on the hit point, passing 1 through 5 and 10 through 50, all with
                    // the explosion-emitter particle.
                    for (int i = 1; i < 6; i++) {
                        BeyonderUtil.spawnParticlesInSphere(serverLevel, spawnPos.x, hitY, spawnPos.z, i, i * 10, 0f, 0f, 0f, ParticleTypes.EXPLOSION_EMITTER);
                    }
                }
                this.level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, BeyonderUtil.getRandomInRange(3f));

            }

            // When the swing reaches 40 it ends, starts a 40-tick cooldown and falls back to WALK
            // if there is still a target, else IDLE.
            if (attackTicks >= ATTACK_DURATION) {
                setAttackTicks(0);
                setAttackCooldown(ATTACK_DURATION);
                if (this.getTarget() != null) {
                    setAnimationState(ZombieAnimationState.WALK);
                } else {
                    setAnimationState(ZombieAnimationState.IDLE);
                }
            }
        }

        int slamTicks = getSlamTicks();
        // Runs independently of the swing block, but triggerAttack and triggerSlam each zero the
        // other counter, so at most one counter is nonzero when this is reached.
        if (slamTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            slamTicks++;
            setSlamTicks(slamTicks);

            // Outer wave: 60 particles on each of two rings of radius 12 and 17 around the mob,
            // one every 6 degrees, one block above the surface height found under the mob.
            if (slamTicks == SLAM_HIT_TICK_OUTER) {
                double surfaceY = BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
                double particleY = surfaceY + 1.0;
                int particleCount = 60;
                double radius = 12.0;
                for (int i = 0; i < particleCount; i++) {
                    double angle = (2 * Math.PI / particleCount) * i;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;
                    BeyonderUtil.sendParticles(this, ParticleTypes.EXPLOSION_EMITTER, this.getX() + offsetX, particleY, this.getZ() + offsetZ);
                }

                double radius2 = 17.0;
                for (int i = 0; i < particleCount; i++) {
                    double angle = (2 * Math.PI / particleCount) * i;
                    double offsetX = Math.cos(angle) * radius2;
                    double offsetZ = Math.sin(angle) * radius2;
                    BeyonderUtil.sendParticles(this, ParticleTypes.EXPLOSION_EMITTER, this.getX() + offsetX, particleY, this.getZ() + offsetZ);
                }

                // Query radius is 17 + 5 = 22; only entities farther than radius - 2 = 10 blocks
                // from the mob take damage, so the outer wave spares the area the inner wave
                // covers.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, (int) radius2 + 5)) {
                    if (BeyonderUtil.isUndead(living)) continue;
                    if (BeyonderUtil.areAllies(living, this)) continue;
                    if (living.distanceTo(this) > (radius - 2)) {
                        // A victim must also pass closeToShadow to be hurt, in both slam waves.
                        if (BeyonderUtil.closeToShadow(living)) {
                            float damage = applyWeaknessModifier(25.0f);
                            living.hurt(BeyonderUtil.genericSource(this, living), damage * scaleSize());
                        }
                    }
                }
                this.level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, BeyonderUtil.getRandomInRange(3f));

            } else if (slamTicks == SLAM_HIT_TICK_INNER) {
                double surfaceY = BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
                double particleY = surfaceY + 1.0;
                int particleCount = 30;
                double radius = 8.0;
                for (int i = 0; i < particleCount; i++) {
                    double angle = (2 * Math.PI / particleCount) * i;
                    double offsetX = Math.cos(angle) * radius;
                    double offsetZ = Math.sin(angle) * radius;
                    BeyonderUtil.sendParticles(this, ParticleTypes.EXPLOSION_EMITTER, this.getX() + offsetX, particleY, this.getZ() + offsetZ);
                }

                // The query radius here is 8 + 2 = 10, out to where the outer wave starts.
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, (int) radius + 2)) {
                    if (BeyonderUtil.isUndead(living)) continue;
                    if (BeyonderUtil.areAllies(living, this))continue;
                    if (BeyonderUtil.closeToShadow(living)) {
                        float damage = applyWeaknessModifier(29.0f);
                        living.hurt(BeyonderUtil.genericSource(this, living), damage * scaleSize());
                    }
                }
                this.level().playSound(this, this.getOnPos(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 3.0f, BeyonderUtil.getRandomInRange(3f));
            }

            // On tick 40 the slam ends; the target captured at the top of tick() decides what
            // follows.
            if (slamTicks >= SLAM_DURATION) {
                setSlamTicks(0);
                if (this.getTarget() != null) {
                    setAnimationState(ZombieAnimationState.WALK);
                } else {
                    setAnimationState(ZombieAnimationState.IDLE);
                }
                // A target more than 5 blocks away gets a swing chained straight on with no
                // cooldown; the swing sets its own 40-tick cooldown when it finishes. Otherwise
                // the slam starts a 40-tick cooldown.
                if (target != null && target.distanceTo(this) > 5.0f) {
                    triggerAttack();
                } else {
                    setAttackCooldown(SLAM_DURATION);
                }
            }
        }

        // Re-read after the blocks above, so an action just finished or just chained is taken into
        // account.
        boolean isActing = getAttackTicks() > 0 || getSlamTicks() > 0;

        if (!isActing && target != null && getAttackCooldown() == 0) {
            double dist = this.distanceTo(target);

            // Within 10 blocks a swing is chosen 75% of the time and a slam otherwise; from 10 to
            // 15 blocks a slam always; beyond 15 nothing starts.
            if (dist <= 10.0 && Math.random() < 0.75) {
                triggerAttack();
            } else if (dist <= 15.0) {
                triggerSlam();
            }
        }
        // Movement animation only updates while no action runs, so ATTACK and SLAM states are not
        // overwritten mid-action.
        if (getAttackTicks() == 0 && getSlamTicks() == 0) {
            updateMovementAnimation();
        }
    }

    /**
     * Counts daytime ticks and discards the mob at 200; any non-day tick resets the count to 0, so
     * the fade must run uninterrupted.
     */
    private void handleDaylightFade() {
        // Mobs made by MutationAuthorityMonsterCreation never fade; their counter is cleared if it
        // was set.
        if (MutationAuthorityMonsterCreation.Monsters.isMade(this)) {
            if (getFadeTicks() != 0) setFadeTicks(0);
            return;
        }

        if (this.level().isDay()) {
            int fade = getFadeTicks() + 1;
            setFadeTicks(fade);
            if (fade >= FADE_DURATION)
                this.discard();
        } else if (getFadeTicks() != 0) {
            setFadeTicks(0);
        }
    }

    public int getFadeTicks() {return this.entityData.get(FADE_TICKS);}
    public void setFadeTicks(int v) {this.entityData.set(FADE_TICKS, v);}
    public boolean isFading() {return getFadeTicks() > 0;}
    /**
     * Maps the fade counter to opacity from 1 down to 0: at 50 ticks, 1 - 50/200 = 0.75; clamped
     * so values past 200 stay at 0.
     */
    public float getFadeAlpha() {return Mth.clamp(1.0f - (getFadeTicks() / (float) FADE_DURATION), 0.0f, 1.0f);}

    /**
     * Clears the slam so only one action runs, and starts the counter at 1 because tick() only
     * advances counters that are above 0.
     */
    public void triggerAttack() {
        setSlamTicks(0);
        setAttackTicks(1);
        setAnimationState(ZombieAnimationState.ATTACK);
    }

    public void triggerSlam() {
        setAttackTicks(0);
        setSlamTicks(1);
        setAnimationState(ZombieAnimationState.SLAM);
    }

    private void updateMovementAnimation() {
        // Squared horizontal speed; 0.0001 corresponds to 0.01 blocks per tick.
        double horizontalSpeed = this.getDeltaMovement().horizontalDistanceSqr();
        if (horizontalSpeed > 0.0001) {
            // While moving, WALK is set only in even-numbered 20-tick windows; in odd windows the
            // current state is left as it was.
            if ((this.tickCount / 20) % 2 == 0) {
                setAnimationState(ZombieAnimationState.WALK);
            }
        } else {
            setAnimationState(ZombieAnimationState.IDLE);
        }
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    public void setAttackTicks(int v) {
        this.entityData.set(ATTACK_TICKS, v);
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int attackCooldown) {
        this.entityData.set(ATTACK_COOLDOWN, attackCooldown);
    }

    public int getSlamTicks() {
        return this.entityData.get(SLAM_TICKS);
    }

    public void setSlamTicks(int slamTicks) {
        this.entityData.set(SLAM_TICKS, slamTicks);
    }

    public ZombieAnimationState getCurrentAnimationState() {
        return ZombieAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(ZombieAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public boolean isAttacking() {
        return this.getAttackTicks() > 0;
    }

    public boolean isSlamming() {
        return this.getSlamTicks() > 0;
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AttackTicks", this.getAttackTicks());
        compound.putInt("AttackCooldown", this.getAttackCooldown());
        compound.putInt("SlamTicks", this.getSlamTicks());
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
        compound.putInt("FadeTicks", this.getFadeTicks());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setAttackTicks(compound.getInt("AttackTicks"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        this.setSlamTicks(compound.getInt("SlamTicks"));
        this.setAnimationState(ZombieAnimationState.fromId(compound.getInt("AnimationState")));
        this.setFadeTicks(compound.getInt("FadeTicks"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with a transition length of 0, so state changes switch animations at
        // once.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Maps the synced state to an animation: walk and idle loop, attack and slam play once; any
     * other value plays idle.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        ZombieAnimationState current = getCurrentAnimationState();

        switch (current) {
            case WALK:
                state.getController().setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            case ATTACK:
                state.getController().setAnimation(RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case SLAM:
                state.getController().setAnimation(RawAnimation.begin().then("slam", Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            case IDLE:
            default:
                state.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
        }
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * In the Overworld spawning needs night and passes a 2% Math.random roll, ignoring the
     * provided RandomSource; in every dimension the spawn block and the one above must be air.
     */
    public static boolean checkZombieSpawnRules(EntityType<? extends GiantZombieMob> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (level.getLevel().dimension() == Level.OVERWORLD) {
            if (level.getLevel().isDay()) return false;
            if (Math.random() > .02) return false;
        }
        return level.getBlockState(pos).isAir() && level.getBlockState(pos.above()).isAir();
    }


    /**
     * Allows a spawn wherever the block below the position is not air.
     */
    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> animal, LevelAccessor level, MobSpawnType spawnType,
                                               BlockPos pos, RandomSource random) {
        return !level.getBlockState(pos.below()).isAir();
    }
}
