/*
 * Defines a hostile water-bound mob that swims with smooth controls, hunts players, and drives its
 * abilities from integer timers kept as synced entity data. Each server tick counts the timers
 * down. While a target exists it arms at most one trick about every hundred ticks, and it fires
 * that trick on the tick its timer reads one. The same pass picks the animation state that the
 * GeckoLib predicate turns into a clip. A nested goal moves the mob toward an unseen target over
 * twenty ticks and places a door entity at each end, sharing the dash flag and cooldown through
 * the same accessors. The timers and flags are also written to NBT and read back, and static hooks
 * supply attributes and spawn rules.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.SmoothSwimmingLookControl;
import net.minecraft.world.entity.ai.control.SmoothSwimmingMoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomSwimmingGoal;
import net.minecraft.world.entity.ai.goal.TryFindWaterGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WaterBoundPathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.ApprenticeDoorEntity;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
import net.prinovan.lotm.item.BeyonderAbilities.SimpleAbilityItem;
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

public class DeepSeaMarlinEntity extends LOTMob implements GeoEntity {
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * These accessors are read by the server tick, the dash goal and the animation predicate. Each
     * one gets its default in defineSynchedData. A new accessor also needs a define call there
     * and, to survive reloads, entries in the save and read methods.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_ELECTRIC_SHOCK_TIMER = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_WIND_TIMER = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TRICK_FOG_TIMER = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DOOR_DASH_COOLDOWN = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> IS_DASHING = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> TIME_OUT_OF_WATER = SynchedEntityData.defineId(DeepSeaMarlinEntity.class, EntityDataSerializers.INT);

    /**
     * Animation states travel through synced data as plain ints, so each constant carries a fixed
     * id rather than relying on its ordinal.
     */
    public enum MarlinAnimationState {
        IDLE(0),
        SWIMMING(1),
        ATTACKING(2),
        DASHING(3);

        private final int id;
        MarlinAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Does a linear search over the few constants. Any unknown id, such as a corrupt save
         * value, falls back to IDLE instead of throwing.
         */
        public static MarlinAnimationState fromId(int id) {
            for (MarlinAnimationState state : values()) {
                if (state.id == id) return state;
            }
            return IDLE;
        }
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    public DeepSeaMarlinEntity(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // Per the vanilla signature, this allows turns of up to 85 degrees in pitch and 10 in yaw
        // per tick. It uses a 0.02 speed factor in water and 0.1 out of water, and applies
        // gravity.
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02F, 0.1F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // A zero malus makes water tiles cost nothing extra to the pathfinder, so routes stay in
        // water.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    /**
     * Rejects a spawn unless the block at the mob's position holds water and its bounding box
     * overlaps no blocks or entities.
     */
    public boolean checkSpawnObstruction(LevelReader level) {
        BlockPos pos = this.blockPosition();
        if (!level.getFluidState(pos).is(FluidTags.WATER)) return false;
        AABB spawnBox = this.getBoundingBox();
        return level.noCollision(this, spawnBox);
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {
        return new DeepSeaMarlinEntity(EntityInit.DEEP_SEA_MARLIN.get(),serverLevel);
    }

    /**
     * The super call must come first so the base class's entries exist before these defaults are
     * added.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, MarlinAnimationState.IDLE.getId());
        builder.define(TRICK_ELECTRIC_SHOCK_TIMER, 0);
        builder.define(TRICK_WIND_TIMER, 0);
        builder.define(TRICK_FOG_TIMER, 0);
        builder.define(DOOR_DASH_COOLDOWN, 0);
        builder.define(IS_DASHING, false);
        builder.define(TIME_OUT_OF_WATER, 0);
    }

    /**
     * Water-bound navigation only builds paths through water, which matches the zero water malus
     * set in the constructor.
     */
    protected PathNavigation createNavigation(Level pLevel) {
        return new WaterBoundPathNavigation(this, pLevel);
    }

    /**
     * A lower number means a higher priority. Finding water beats everything, and the dash at 1
     * preempts the melee chase at 4 while it runs. Among targets, retaliation comes before picking
     * the nearest visible player.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new TryFindWaterGoal(this));
        this.goalSelector.addGoal(1, new DoorDashGoal(this));
        // The speed modifier of 2.0 doubles chase speed, and true keeps the mob following the
        // target even after losing sight of it.
        this.goalSelector.addGoal(4, new MeleeAttackGoal(this, 2.0, true));
        this.goalSelector.addGoal(5, new RandomSwimmingGoal(this, 1.0, 40));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /**
     * Moves the mob in a straight line from its own block to the target's block over DASH_DURATION
     * ticks. It drops a door where the dash begins and another where it ends.
     */
    static class DoorDashGoal extends Goal {
        private final DeepSeaMarlinEntity marlin;
        private LivingEntity target;
        /**
         * Counts the ticks run so far. It goes from 0 up to DASH_DURATION, and canContinueToUse
         * stops the goal when it gets there.
         */
        private int dashProgress;
        private BlockPos dashStartPos;
        private BlockPos dashTargetPos;
        private static final int DASH_DURATION = 20;

        public DoorDashGoal(DeepSeaMarlinEntity marlin) {
            this.marlin = marlin;
        }

        @Override
        public boolean canUse() {
            // The cooldown is set to 200 in start and counted down by the entity's tick, so dashes
            // are at least ten seconds apart.
            if (marlin.getDoorDashCooldown() > 0) return false;
            LivingEntity target = marlin.getTarget();
            if (target == null || !target.isAlive()) return false;
            double distance = marlin.distanceTo(target);
            // Only targets between 5 and 25 blocks away qualify, so the dash is not used
            // point-blank or beyond a reasonable reach.
            if (distance < 5.0 || distance > 25.0) return false;
            // The dash needs the line of sight to be blocked. A visible target is left to the
            // melee goal.
            if (marlin.getSensing().hasLineOfSight(target)) return false;
            // The goal selector checks canUse repeatedly, so this 30 percent roll adds a random
            // delay instead of dashing at the first chance.
            return marlin.getRandom().nextFloat() < 0.3F;
        }

        @Override
        public void start() {
            // The target is captured once here. Its later movement is not followed, because
            // dashTargetPos is fixed at its position now.
            this.target = marlin.getTarget();
            this.dashProgress = 0;
            this.dashStartPos = marlin.blockPosition();
            this.dashTargetPos = target.blockPosition();
            marlin.setIsDashing(true);
            // The cooldown is set when the dash starts, not when it ends, so the 200 ticks include
            // the dash itself.
            marlin.setDoorDashCooldown(200);
            // Doors are entities, so they are only created on the server, which then syncs them to
            // clients.
            if (!marlin.level().isClientSide()) {
                createDoorAtPosition(dashStartPos);
            }
            marlin.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);
        }

        @Override
        public boolean canContinueToUse() {
            // The dash ends after 20 ticks or early if the target dies or is cleared. In either
            // case stop places the closing door wherever the mob is.
            return dashProgress < DASH_DURATION && target != null && target.isAlive();
        }

        @Override
        public void tick() {
            dashProgress++;
            // For example, on tick 10 progress is 0.5, so the mob sits halfway between the two
            // block centres. On tick 20 it reaches the target block.
            double progress = dashProgress / (double) DASH_DURATION;
            // Adding 0.5 on x and z aims at the centre of each block. The y value uses the block's
            // bottom so the mob stays at floor height.
            double x = Mth.lerp(progress, dashStartPos.getX() + 0.5, dashTargetPos.getX() + 0.5);
            double y = Mth.lerp(progress, dashStartPos.getY(), dashTargetPos.getY());
            double z = Mth.lerp(progress, dashStartPos.getZ() + 0.5, dashTargetPos.getZ() + 0.5);
            marlin.setPos(x, y, z);
            // Gravity is disabled on every tick so the set positions are not pulled down between
            // steps. stop turns it back on.
            marlin.setNoGravity(true);

            // Only a server level can broadcast particles to clients, so this check also skips the
            // client copy of the goal.
            if (marlin.level() instanceof ServerLevel serverLevel) {
                serverLevel.sendParticles(ParticleTypes.PORTAL,
                        marlin.getX(), marlin.getY() + marlin.getBbHeight() / 2, marlin.getZ(),
                        5,
                        0.3, 0.3, 0.3, 0);
            }
        }

        /**
         * The closing door is made before target is cleared, because createDoorAtPosition uses
         * target to choose which way the door faces.
         */
        @Override
        public void stop() {
            marlin.setIsDashing(false);
            marlin.setNoGravity(false);
            if (!marlin.level().isClientSide()) {
                createDoorAtPosition(marlin.blockPosition());
            }
            marlin.playSound(SoundEvents.ENDERMAN_TELEPORT, 1.0F, 1.0F);

            target = null;
            dashStartPos = null;
            dashTargetPos = null;
        }

        /**
         * Looks in the block column around the given position for a place where the door can
         * stand, then spawns a door facing from the mob toward the target.
         */
        private void createDoorAtPosition(BlockPos pos) {
            Level level = marlin.level();
            BlockPos doorPos = pos;

            // Tries the block below, the same block, then the block above. It takes the first one
            // with two empty blocks stacked. If none fits, the door stays at the original
            // position.
            for (int i = -1; i <= 1; i++) {
                BlockPos checkPos = pos.offset(0, i, 0);
                if (level.isEmptyBlock(checkPos) && level.isEmptyBlock(checkPos.above())) {
                    doorPos = checkPos;
                    break;
                }
            }
            // NORTH is the fallback when there is no target. Otherwise the horizontal direction
            // from the mob to the target is snapped to the nearest compass side.
            Direction facing = Direction.NORTH;
            if (target != null) {
                Vec3 lookVec = target.position().subtract(marlin.position()).normalize();
                facing = Direction.getNearest(lookVec.x, 0, lookVec.z);
            }
            // Converts the side into an entity yaw. For example, a target due south gives SOUTH
            // and a yaw of 180.
            float yaw;
            switch (facing) {
                case NORTH -> yaw = 0.0f;
                case SOUTH -> yaw = 180.0f;
                case WEST -> yaw = 90.0f;
                case EAST -> yaw = 270.0f;
                default -> yaw = 270.0f;
            }
            // The door receives the mob's sequence number and the chosen yaw. It is built at the
            // block centre, and setPos below moves it again.
            ApprenticeDoorEntity door = new ApprenticeDoorEntity(level, marlin, marlin.getCurrentSequence(), 60, yaw, doorPos.getX() + 0.5f, doorPos.getY(), doorPos.getZ() + 0.5f, level, ApprenticeDoorEntity.DoorAnimationKind.FADE_IN);
            double x = doorPos.getX() + 0.5;
            double y = doorPos.getY();
            double z = doorPos.getZ() + 0.5;
            // Pushes the door further along the chosen side. For example, a door at block (10, 64,
            // -5) facing EAST ends up at x 11.25, y 64, z -4.5.
            switch (facing) {
                case NORTH: z += 0.25; break;
                case SOUTH: z += 0.75; break;
                case WEST: x += 0.25; break;
                case EAST: x += 0.75; break;
                case UP:
                case DOWN:
                default: break;
            }
            door.setPos(x, y, z);
            level.addFreshEntity(door);
        }
    }

    /**
     * Fixed Beyonder stats used by the shared ability helpers. The sequence is also handed to
     * every door this mob creates.
     */
    @Override public int getMentalStrength() {return 60;}
    @Override public int getCurrentSequence() { return 8; }
    @Override public BeyonderClass getCurrentPathway() { return BeyonderClassInit.APPRENTICE.get(); }

    /**
     * The hit itself is handled by the super call. Bubbles are added only when it returns true and
     * the victim is a living entity.
     */
    @Override
    public boolean doHurtTarget(Entity target) {
        boolean result = super.doHurtTarget(target);
        if (result && target instanceof LivingEntity livingEntity) {
            float bbHeight = livingEntity.getBbHeight();
            float bbWidth = livingEntity.getBbWidth();
            // The count grows with the victim's size but is never below ten. For example, a 0.6 by
            // 1.8 player gives 4.8, which becomes 10.
            int particleCount = (int) Math.max(10, (bbWidth + bbHeight) * 2);
            double targetX = livingEntity.getX();
            double targetY = livingEntity.getY();
            double targetZ = livingEntity.getZ();
            for (int i = 0; i < particleCount; i++) {
                double offsetX = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                double offsetY = this.random.nextDouble() * bbHeight;
                double offsetZ = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                // With a count of 0, sendParticles treats the offset arguments as a velocity. All
                // zeros here means each bubble stays where it is placed inside the victim's box.
                if (livingEntity.level() instanceof ServerLevel serverLevel) {
                    serverLevel.sendParticles(ParticleTypes.BUBBLE,targetX + offsetX,targetY + offsetY,targetZ + offsetZ,0,0,0,0,0);
                }
            }
        }
        return result;
    }

    /**
     * All logic runs on the server, and the results reach clients through the synced data.
     */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            if (level().getDifficulty().equals(Difficulty.PEACEFUL)) this.discard();
            // While in combat, the mob switches to whoever last hit it if they are within 40
            // blocks. This overrides the goal-chosen target.
            if (BeyonderUtil.inCombat(this)) {
                LivingEntity attacker = this.getLastAttacker();
                if (attacker != null && attacker.distanceTo(this) < 40f) this.setTarget(attacker);
            }

            // The timers are read before they are decremented, and every check below uses these
            // old values. A trick therefore fires on the tick its stored timer goes from 1 to 0.
            int attackCooldown = getAttackCooldown();
            int trickElectricShockTimer = getTrickElectricShockTimer();
            int trickWindTimer = getTrickWindTimer();
            int trickFogTimer = getTrickFogTimer();
            int doorDashCooldown = getDoorDashCooldown();
            if (attackCooldown >= 1) setAttackCooldown(attackCooldown - 1);
            if (trickElectricShockTimer >= 1) setTrickElectricShockTimer(trickElectricShockTimer - 1);
            if (trickWindTimer >= 1) setTrickWindTimer(trickWindTimer - 1);
            if (trickFogTimer >= 1) setTrickFogTimer(trickFogTimer - 1);
            if (doorDashCooldown >= 1) setDoorDashCooldown(doorDashCooldown - 1);
            // Arming happens when the cooldown reads 0 and a target exists. The cooldown then
            // restarts at 100, so rolls come about every 101 ticks in combat.
            if (attackCooldown == 0 && this.getTarget() != null) {
                this.setAttackCooldown(100);
                // Rolls below 25 pick the shock, below 50 the wind and below 75 the fog, and
                // higher rolls arm nothing. A trick whose timer is still running is skipped, so a
                // low roll falls through to the next free trick.
                int random = (int) BeyonderUtil.getPositiveRandomInRange(100);
                // Setting a timer to 40 delays the effect. For example, a timer armed on tick N is
                // read as 1 on tick N+40, and the trick fires then.
                if (random < 25 && trickElectricShockTimer == 0) {
                    setTrickElectricShockTimer(40);
                } else if (random < 50 && trickWindTimer == 0) {
                    setTrickWindTimer(40);
                } else if (random < 75 && trickFogTimer == 0) {
                    setTrickFogTimer(40);
                }
            }
            // Shock costs 50 spirituality. It stuns each nearby non-ally within 10 blocks for 30
            // ticks and deals 2 damage.
            if (trickElectricShockTimer == 1) {
                BeyonderUtil.useSpirituality(this, 50);
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 10f)) {
                    if (!(living == this) && !BeyonderUtil.areAllies(living, this)) {
                        if (level() instanceof ServerLevel serverLevel) {
                            float bbHeight = living.getBbHeight();
                            float bbWidth = living.getBbWidth();
                            // The spark count scales with the victim's size, with a minimum of 15.
                            // For example, a player's 0.6 plus 1.8 times 3 is 7.2, so the count is
                            // 15.
                            int particleCount = (int) Math.max(15, (bbWidth + bbHeight) * 3);
                            double targetX = living.getX();
                            double targetY = living.getY();
                            double targetZ = living.getZ();
                            for (int i = 0; i < particleCount; i++) {
                                double offsetX = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                                double offsetY = this.random.nextDouble() * bbHeight;
                                double offsetZ = (this.random.nextDouble() * 2 - 1) * (bbWidth / 2);
                                serverLevel.sendParticles(ParticleTypes.ELECTRIC_SPARK,targetX + offsetX,targetY + offsetY,targetZ + offsetZ,0,0,0,0,0);
                            }
                        }
                        BeyonderUtil.applyStun(living, 30);
                        living.hurt(this.damageSources().mobAttack(this), 2);
                    }
                }
                // This records the cooldown on the matching ability item for this mob, using the
                // same bookkeeping that players' ability items use.
                SimpleAbilityItem.addCooldown(this, ItemInit.TRICKELECTRICSHOCK.get(), 300);
            }
            if (trickWindTimer == 1) {
                BeyonderUtil.useSpirituality(this, 40);
                if (getTarget() != null) {
                    // Compares health as percentages. When the mob is at least as healthy as its
                    // target it calls pull, and otherwise push.
                    if (BeyonderUtil.getPercentHealthInt(this) >= BeyonderUtil.getPercentHealthInt(getTarget())) {
                        TrickWind.pull(this);
                    } else {
                        TrickWind.push(this);
                    }
                }
                SimpleAbilityItem.addCooldown(this, ItemInit.TRICKWIND.get(), 300);
            }
            // Fog runs through the generic mob ability path, and no spirituality or cooldown is
            // handled here.
            if (trickFogTimer == 1) {
                BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKFOG.get());
            }

            // The animation state is recomputed on every server tick so clients always read the
            // current one.
            updateMovementAnimation();

            // Being back in water resets the dry counter to zero, so the grace period starts over
            // on every stranding.
            if (this.isInWater() || this.isInWaterOrBubble()) {
                setTimeOutOfWater(0);
            } else {
                setTimeOutOfWater(getTimeOutOfWater() + 1);
                // Damage starts after more than 100 dry ticks. After that it deals 2 damage only
                // when tickCount is a multiple of 20, which is once a second.
                if (getTimeOutOfWater() > 100 && this.tickCount % 20 == 0) {
                    this.hurt(this.damageSources().dryOut(), 2);
                }
            }
        }
    }

    /**
     * Dashing takes precedence. Otherwise the mob is IDLE only when it is in water and moving
     * horizontally slower than about 0.01 blocks per tick (a squared speed of 0.0001). On land it
     * always shows SWIMMING. ATTACKING is never chosen here.
     */
    private void updateMovementAnimation() {
        if (getIsDashing()) {
            setAnimationState(MarlinAnimationState.DASHING);
        } else if (!(getDeltaMovement().horizontalDistanceSqr() > 0.0001D) && this.isInWater()) {
            setAnimationState(MarlinAnimationState.IDLE);
        } else {
            setAnimationState(MarlinAnimationState.SWIMMING);
        }
    }

    /**
     * Turning off fluid push keeps water currents from carrying the mob off its paths.
     */
    @Override public boolean isPushedByFluid() {return false;}
    public boolean canBeLeashed() {return false;}

    /**
     * Once in the level, rotation changes are ignored out of water, so a stranded mob keeps its
     * heading. Before it is added, loading and spawning may still set it.
     */
    @Override
    public void setYRot(float yRot) {
        if (!isAddedToLevel() || this.isInWater() || this.isInWaterOrBubble()) super.setYRot(yRot);
    }

    @Override
    public void setXRot(float xRot) {
        if (!isAddedToLevel() || this.isInWater() || this.isInWaterOrBubble()) super.setXRot(xRot);
    }

    /**
     * Only uses custom swimming when this side runs the AI and the mob is in water. Land movement
     * and client copies use the default travel.
     */
    @Override
    public void travel(@NotNull Vec3 travelVector) {
        if (this.isEffectiveAi() && this.isInWater()) {
            this.moveRelative(this.getSpeed(), travelVector);
            this.move(MoverType.SELF, this.getDeltaMovement());
            // Scaling by 0.9 each tick acts as water drag. Without it, the velocity added by
            // moveRelative would build up without limit.
            this.setDeltaMovement(this.getDeltaMovement().scale(0.9D));
            // An idle marlin sinks by 0.005 each tick, so it drifts downward when it has nothing
            // to chase.
            if (this.getTarget() == null) this.setDeltaMovement(this.getDeltaMovement().add(0.0D, -0.005D, 0.0D));
        } else {
            super.travel(travelVector);
        }
    }

    public MarlinAnimationState getCurrentAnimationState() { return MarlinAnimationState.fromId(this.entityData.get(ANIMATION_STATE)); }
    public void setAnimationState(MarlinAnimationState state) { this.entityData.set(ANIMATION_STATE, state.getId()); }
    public int getAttackCooldown() { return this.entityData.get(ATTACK_COOLDOWN); }
    public void setAttackCooldown(int cooldown) { this.entityData.set(ATTACK_COOLDOWN, cooldown); }
    public int getTrickElectricShockTimer() { return this.entityData.get(TRICK_ELECTRIC_SHOCK_TIMER); }
    public void setTrickElectricShockTimer(int timer) { this.entityData.set(TRICK_ELECTRIC_SHOCK_TIMER, timer); }
    public int getTrickWindTimer() { return this.entityData.get(TRICK_WIND_TIMER); }
    public void setTrickWindTimer(int timer) { this.entityData.set(TRICK_WIND_TIMER, timer); }
    public int getTrickFogTimer() { return this.entityData.get(TRICK_FOG_TIMER); }
    public void setTrickFogTimer(int timer) { this.entityData.set(TRICK_FOG_TIMER, timer); }
    public int getDoorDashCooldown() { return this.entityData.get(DOOR_DASH_COOLDOWN); }
    public void setDoorDashCooldown(int cooldown) { this.entityData.set(DOOR_DASH_COOLDOWN, cooldown); }
    public boolean getIsDashing() { return this.entityData.get(IS_DASHING); }
    public void setIsDashing(boolean dashing) { this.entityData.set(IS_DASHING, dashing); }
    public int getTimeOutOfWater(){return this.entityData.get(TIME_OUT_OF_WATER);}
    public void setTimeOutOfWater(int Time){this.entityData.set(TIME_OUT_OF_WATER, Time);}

    /**
     * A squared range of 12 lets the mob reach about 3.46 blocks. isWithinMeleeAttackRange
     * measures from position to position, not between bounding boxes.
     */
    public double getMeleeAttackRangeSqr(LivingEntity pEntity) {return 12.0D;}
    public boolean isWithinMeleeAttackRange(LivingEntity target) {return this.distanceToSqr(target.getX(), target.getY(), target.getZ()) <= this.getMeleeAttackRangeSqr(target);}
    @Override public Item getCustomDrop() {return ItemInit.DEEP_SEA_MARLINS_BLOOD.get();}

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        // The looting level comes from the killer's main-hand item. Deaths with no living killer
        // count as looting 0.
        int looting = source.getEntity() instanceof LivingEntity lootingEntity ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING) : 0;
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        // nextInt is exclusive at the top, so this drops 1 to 2 blood items without looting. With
        // looting III it drops 1 to 5.
        this.spawnAtLocation(getCustomDrop(), 1 + random.nextInt(2 + looting));
    }

    /**
     * Every synced value is saved under its own key so that timers and cooldowns carry over a
     * chunk reload.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("TrickElectricShockTimer", getTrickElectricShockTimer());
        compound.putInt("TrickWindTimer", getTrickWindTimer());
        compound.putInt("TrickFogTimer", getTrickFogTimer());
        compound.putInt("DoorDashCooldown", getDoorDashCooldown());
        compound.putBoolean("IsDashing", getIsDashing());
        compound.putInt("TimeOutOfWater",getTimeOutOfWater());
    }

    /**
     * Missing keys read back as 0 or false, so older saves load with all timers cleared and the
     * mob idle.
     */
    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // Goes through fromId, so an out-of-range saved state becomes IDLE.
        setAnimationState(MarlinAnimationState.fromId(compound.getInt("AnimationState")));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setTrickElectricShockTimer(compound.getInt("TrickElectricShockTimer"));
        setTrickWindTimer(compound.getInt("TrickWindTimer"));
        setTrickFogTimer(compound.getInt("TrickFogTimer"));
        setDoorDashCooldown(compound.getInt("DoorDashCooldown"));
        setIsDashing(compound.getBoolean("IsDashing"));
        setTimeOutOfWater(compound.getInt("TimeOutOfWater"));
    }

    /**
     * A single controller with no transition ticks switches clips as soon as predicate returns a
     * new one.
     */
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));}
    public AnimatableInstanceCache getAnimatableInstanceCache() {return cache;}
    /**
     * Base stats registered for this entity type. Swim speed is the modifier that applies while
     * the custom travel runs in water.
     */
    public static AttributeSupplier setAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 95.0D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.FOLLOW_RANGE, 45.0D)
                .add(Attributes.MOVEMENT_SPEED, 1.2D)
                .add(Attributes.ATTACK_SPEED, 2.3)
                .add(NeoForgeMod.SWIM_SPEED, 1.8D)
                .build();
    }

    /**
     * Maps the synced state to a clip on every animation frame. IDLE and SWIMMING share the
     * looping idle clip, while bite and dash play once each time they are set.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        MarlinAnimationState currentState = getCurrentAnimationState();
        switch (currentState) {
            case IDLE -> {animationState.getController().setAnimation(RawAnimation.begin().then("animation.marlin.idle", Animation.LoopType.LOOP));return PlayState.CONTINUE;}
            case SWIMMING -> {animationState.getController().setAnimation(RawAnimation.begin().then("animation.marlin.idle", Animation.LoopType.LOOP));return PlayState.CONTINUE;}
            case ATTACKING -> {animationState.getController().setAnimation(RawAnimation.begin().then("animation.marlin.bite", Animation.LoopType.PLAY_ONCE));return PlayState.CONTINUE;}
            case DASHING -> {animationState.getController().setAnimation(RawAnimation.begin().then("animation.marlin.dash", Animation.LoopType.PLAY_ONCE));return PlayState.CONTINUE;}
            default -> {animationState.getController().setAnimation(RawAnimation.begin().then("animation.marlin.idle", Animation.LoopType.LOOP));return PlayState.CONTINUE;}
        }
    }

    /**
     * A natural spawn needs the Overworld, a generator that is not flat, a 95 percent chance to
     * pass, and water at the spawn position.
     */
    public static boolean checkDeepSeaMarlinSpawnRules(
            EntityType<? extends DeepSeaMarlinEntity> entityType, ServerLevelAccessor level, MobSpawnType spawnType, BlockPos pos, RandomSource random
    ) {
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) return false;
        // This roll uses Math.random rather than the RandomSource passed in, and rejects about one
        // spawn attempt in twenty.
        if (Math.random() < 0.05) {return false;}
        return level.getFluidState(pos).is(FluidTags.WATER);
    }
}
