/*
 * A hostile GeckoLib-animated wolf mob for this Minecraft mod, whose combat runs from a
 * server-side tick loop. Each tick it counts down cooldowns, uses mob abilities on fixed tick
 * intervals, pushes nearby enemy projectiles away, deals periodic close-range damage and chases
 * its target. Lunge and howl are timed states started by triggerLunge or triggerHowl, counted down
 * in tick and ended back to IDLE. All of this state lives in SynchedEntityData, so the client
 * animation predicate reads the same flags and animation id. The counters are saved to NBT and the
 * lunge/howl flags are rebuilt from them on load.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.EntityGoals.DemonicWolfAttackGoal;
import net.prinovan.lotm.entity.EntityGoals.DemonicWolfTrackTargetGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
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

import java.util.List;

public class ShadowlessDemonicWolfEntity extends LOTMob implements GeoEntity {
    /**
     * One GeckoLib instance cache per entity, handed back from getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Counts down from LUNGE_DURATION to 0 on the server; it is synced so clients can compute
     * getLungeProgress.
     */
    private static final EntityDataAccessor<Integer> LUNGE_TICKS =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.INT);
    /**
     * Decremented in tick down to a floor of 0, and set from outside through the public setter.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> HOWL_TICKS =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.INT);
    /**
     * Grace counter: reset to SPRINT_TRANSITION_DELAY on every sprinting tick, then counted down
     * once sprinting stops, so the sprint animation lingers briefly.
     */
    private static final EntityDataAccessor<Integer> SPRINT_TICKS =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.INT);
    /**
     * True from triggerLunge until the counter reaches 0. While set, it blocks target clearing and
     * the movement-animation updates.
     */
    private static final EntityDataAccessor<Boolean> IS_LUNGING =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> IS_HOWLING =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> WAS_SPRINTING =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds a WolfAnimationState id as a plain int, because the enum itself is not a registered
     * serializer here.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(ShadowlessDemonicWolfEntity.class, EntityDataSerializers.INT);
    private static final int LUNGE_DURATION = 31; // Duration of lunge animation in ticks
    private static final int HOWL_DURATION = 28; // Duration of howl animation in ticks
    private static final int SPRINT_TRANSITION_DELAY = 5; // Delay in ticks before transitioning from sprint to walk

    /**
     * The ids are written to synced data and to NBT, so renumbering them changes what saved
     * entities load as.
     */
    public enum WolfAnimationState {
        IDLE(0),
        WALK(1),
        SPRINT(2),
        LUNGE(3),
        HOWL(4);

        private final int id;

        WolfAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear scan over the five values. An unknown id falls back to IDLE, and so does a
         * missing NBT key, since it reads as 0.
         */
        public static WolfAnimationState fromId(int id) {
            for (WolfAnimationState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return IDLE;
        }
    }

    public ShadowlessDemonicWolfEntity(EntityType<ShadowlessDemonicWolfEntity> entityType, Level level) {
        super(entityType, level);
    }

    /**
     * Every accessor used by this class gets its default here, after super. Reading or writing an
     * accessor that was never defined fails at runtime.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(LUNGE_TICKS, 0);
        builder.define(HOWL_TICKS, 0);
        builder.define(SPRINT_TICKS, 0);
        builder.define(IS_LUNGING, false);
        builder.define(IS_HOWLING, false);
        builder.define(WAS_SPRINTING, false);
        builder.define(ANIMATION_STATE, WolfAnimationState.IDLE.getId());
    }

    @Override
    public boolean isInvulnerableTo(DamageSource damageSource) {
        return super.isInvulnerableTo(damageSource);
    }

    /**
     * Only a hit that super reports as successful paralyses the victim for 20 ticks and draws
     * sparks.
     */
    @Override
    public boolean doHurtTarget(Entity entity) {
        boolean flag = super.doHurtTarget(entity);
        if (flag) {
            if (entity instanceof LivingEntity livingEntity) {
                BeyonderUtil.applyParalysis(livingEntity, 20);
                float entityHeight = livingEntity.getBbHeight();
                float entityWidth = livingEntity.getBbWidth();
                // At least 15 sparks. For a 0.6-wide, 1.8-tall player, (0.6+1.8)*3 = 7.2, so the
                // floor of 15 applies; a 2-wide, 3-tall mob gets 15 as well, and only bodies with
                // width plus height over 5 get more.
                int particleCount = (int) Math.max(15, (entityWidth + entityHeight) * 3);
                double entityX = livingEntity.getX();
                double entityY = livingEntity.getY();
                double entityZ = livingEntity.getZ();
                for (int i = 0; i < particleCount; i++) {
                    // X and Z offsets stay within half the width on each side, and Y spans the
                    // full height, so sparks cover the bounding box.
                    double offsetX = (random.nextDouble() * 2.0 - 1.0) * (entityWidth / 2);
                    double offsetY = random.nextDouble() * entityHeight;
                    double offsetZ = (random.nextDouble() * 2.0 - 1.0) * (entityWidth / 2);
                    if (livingEntity.level() instanceof ServerLevel serverLevel) {
                        // A count of 0 sends one particle per call, with the zero offsets acting
                        // as its motion, so each spark stays where it spawns.
                        serverLevel.sendParticles(
                                ParticleTypes.ELECTRIC_SPARK, entityX + offsetX, entityY + offsetY, entityZ + offsetZ, 0, 0.0, 0.0, 0.0, 0.0
                        );
                    }
                }
            }
        }
        return flag;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * Priority, not insertion order, decides which goal runs: a lower number wins. Swimming beats
     * attacking, which beats strolling and looking around.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new DemonicWolfAttackGoal(this));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // Targeting tries retaliation first (alerting others), then the custom tracking goal, then
        // the nearest player that must be visible (the true flag).
        targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers());
        targetSelector.addGoal(2, new DemonicWolfTrackTargetGoal(this));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public int getCurrentSequence() {
        return 5;
    }

    /**
     * A null target is ignored mid-lunge or mid-howl, so the lunge teleport and strike still have
     * someone to aim at. Once a player becomes the target on the server, the wolf is made
     * persistent so it won't despawn.
     */
    @Override
    public void setTarget(@Nullable LivingEntity pTarget) {
        if (pTarget == null) {
            if (isLunging() || isHowling()) {
                return;
            }
        }
        super.setTarget(pTarget);
        if (!this.level().isClientSide() && this.getTarget() instanceof Player && !this.isPersistenceRequired()) {
            this.setPersistenceRequired();
        }
    }


    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }



    @Override
    public void tick() {
        // Everything below runs only on the server; clients just receive the synced values.
        super.tick();

        if (!level().isClientSide()) {
            if (this.getAttackCooldown() >= 1) {
                this.setAttackCooldown(this.getAttackCooldown() - 1);
            }
            LivingEntity target = this.getTarget();
            // Uses the attribute's base value, 12 from setAttributes, so attribute modifiers don't
            // change these bonus hits. It stays 0 if the attribute is absent.
            float baseDamage = 0;
            if(this.getAttribute(Attributes.ATTACK_DAMAGE) != null) {
                baseDamage = (float) this.getAttribute(Attributes.ATTACK_DAMAGE).getBaseValue();
            }

            // Every 10 ticks the afterimage ability is used in three cases: the flag is set and
            // there is no target; the flag is set and spirituality is under 15 percent; or the
            // flag is clear, a target exists and spirituality is at least 40 percent.
            if (tickCount % 10 == 0) {
                CompoundTag persistentData = getPersistentData();
                boolean hasAfterImage = persistentData.getBoolean("travelerAfterimage");
                if (hasAfterImage && target == null) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                } else if (hasAfterImage && BeyonderUtil.getSpiritualityPercentInt(this) < 15) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                } else if (!hasAfterImage && target != null && BeyonderUtil.getSpiritualityPercentInt(this) >= 40) {
                    BeyonderUtil.useAbilityAsMob(this, ItemInit.BLINKAFTERIMAGE.get());
                }
                // This is nested inside the 10-tick block, and 200 is a multiple of 10, so it
                // still fires every 200 ticks. It allies this wolf with every wolf of its type
                // within 20 blocks.
                if (tickCount % 200 == 0) {
                    for (ShadowlessDemonicWolfEntity wolf: BeyonderUtil.getEntitiesNearby(this, ShadowlessDemonicWolfEntity.class, 20)) {
                        BeyonderUtil.forceAlly(this, wolf);
                    }
                }
            }
            // Runs every 300 ticks whether or not there is a target.
            if (tickCount % 300 == 0) {
                BeyonderUtil.useAbilityAsMob(this, ItemInit.TRICKESCAPETRICK.get());
            }
            if (target != null) {
                forceLookAtEntity(target);

                // Each non-allied projectile within 10 blocks gets a size of width*height*100,
                // clamped to 10..50, and a notice radius of max(8, size/4). For a 0.5 by 0.5
                // arrow: size 25, radius 8.
                for (Projectile projectile : BeyonderUtil.getEntitiesNearby(this, Projectile.class, 10)) {
                    double distance;
                    if (!BeyonderUtil.isEntityAlly(this, projectile)) {
                        float height = projectile.getBbHeight();
                        float width = projectile.getBbWidth();
                        float size = Math.min(50, Math.max(10, height * width * 100));
                        if (projectile.distanceTo(this) <= Math.max(8, size * 0.25)) {
                            Vec3 pushFrom = this.position();
                            Vec3 pushTo = projectile.position();
                            // Points from the wolf toward the projectile, so the push drives it
                            // away.
                            Vec3 direction = pushTo.subtract(pushFrom).normalize();
                            distance = projectile.distanceTo(this);
                            double basePushStrength = (size / 15);
                            double maxNoticeRadius = Math.max(8, size * 0.25);
                            // Arrow at distance 2: 25/15 * (8/2) * 1.5 = 10, divided by 5 gives 2,
                            // under the cap of 5. The 0.3 floor keeps a projectile right at the
                            // wolf from dividing by nearly zero.
                            double pushStrength = basePushStrength * (maxNoticeRadius / Math.max(0.3, distance)) * 1.5;
                            pushStrength /= 5;
                            pushStrength = Math.min(pushStrength, 5);
                            Vec3 push = direction.scale(pushStrength);
                            projectile.setDeltaMovement(projectile.getDeltaMovement().add(push));
                            // Marks the velocity change so the server sends it to clients.
                            projectile.hurtMarked = true;
                        }
                    }
                }

                // These attacks and the chase are skipped during a lunge or howl.
                if (!isLunging() && !isHowling()) {
                    double distance = this.distanceTo(target);
                    // Every 30 ticks, a target within 7 blocks takes baseDamage+23 (35 with the
                    // default attribute) directly, apart from the melee hit in doHurtTarget.
                    if (distance <= 7 && tickCount % 30 == 0) {
                        if (!isLunging()) {
                            target.hurt(level().damageSources().mobAttack(this), (baseDamage + 23));
                        }
                    }
                    // Speed 1.4 within 16 blocks, 1.5 up to 100. Beyond 100 blocks this code gives
                    // no move order.
                    if (distance <= 16) {
                        this.getNavigation().moveTo(target, 1.4D);
                    } else if (distance <= 100) {
                        this.getNavigation().moveTo(target, 1.5D);
                    }
                }
            }

            // Lunge timeline, counting from 31: the tick that sees 18 (the 14th) teleports in
            // front of the target; the tick that decrements to 14 (the 17th) strikes; the tick
            // that reaches 0 (the 31st) ends the lunge. The 18 check runs before the decrement and
            // the 14 check after it.
            int currentLungeTicks = getLungeTicks();
            if (currentLungeTicks > 0) {
                if (currentLungeTicks == 18 && target != null) {
                    // The spot is one block ahead of where the target is looking, including the
                    // vertical part of its look.
                    Vec3 targetPos = target.getLookAngle().scale(1.0);
                    Level world = this.level();
                    double targetPosX = target.getX() + targetPos.x();
                    double targetPosY = target.getY() + targetPos.y();
                    double targetPosZ = target.getZ() + targetPos.z();
                    BlockPos pos = BlockPos.containing(targetPosX, targetPosY, targetPosZ);
                    boolean foundAir = false;
                    // Scans the block column up to 5 blocks for air or a block with no collision,
                    // then teleports to the look point raised by that offset. Y is clamped to at
                    // least -62.
                    for (int yOff = 0; yOff < 5; yOff++) {
                        BlockState state = world.getBlockState(pos);
                        if (state.isAir() || state.getCollisionShape(world, pos).isEmpty()) {
                            this.teleportTo(targetPosX, Math.max(-62, targetPosY + yOff), targetPosZ);
                            foundAir = true;
                            break;
                        }
                        pos = pos.above();
                    }
                    if (!foundAir) {
                        // With no open block in the column, it teleports to the exact point one
                        // block along the target's normalized look vector.
                        Vec3 targetPosFloat = target.position().add(target.getLookAngle().normalize().scale(1.0));
                        this.teleportTo(targetPosFloat.x, targetPosFloat.y, targetPosFloat.z);
                    }
                }
                currentLungeTicks--;
                setLungeTicks(currentLungeTicks);
                if (currentLungeTicks == 0) {
                    setIsLunging(false);
                    setAnimationState(WolfAnimationState.IDLE);
                }
                if (currentLungeTicks == 14 && target != null) {
                    // Strikes every living entity within 6 blocks that is not this wolf type, not
                    // allied, and within the 90-degree look check, for baseDamage+58 (70 by
                    // default).
                    List<LivingEntity> entities = BeyonderUtil.getEntitiesNearby(this, LivingEntity.class, 6);
                    for (LivingEntity entity : entities) {
                        if (!(entity instanceof ShadowlessDemonicWolfEntity)) {
                            if (!BeyonderUtil.areAllies(entity, this)) {
                                if (BeyonderUtil.isLookingAt(this, entity, 90.0)) {
                                    entity.hurt(level().damageSources().mobAttack(this), (baseDamage + 58));
                                }
                            }
                        }
                    }
                }
            }

            // The howl only counts down 28 ticks and returns to IDLE; this code gives it no effect
            // of its own.
            int currentHowlTicks = getHowlTicks();
            if (currentHowlTicks > 0) {
                currentHowlTicks--;
                setHowlTicks(currentHowlTicks);
                if (currentHowlTicks == 0) {
                    setIsHowling(false);
                    setAnimationState(WolfAnimationState.IDLE);

                }
            }

            boolean isCurrentlySprinting = this.isSprinting();
            int currentSprintTicks = getSprintTicks();
            if (isCurrentlySprinting) {
                // Held at 5 while sprinting, so sprint ends with exactly 5 countdown ticks before
                // WAS_SPRINTING clears.
                currentSprintTicks = SPRINT_TRANSITION_DELAY;
                setWasSprinting(true);
                setSprintTicks(currentSprintTicks);
            } else if (currentSprintTicks > 0) {
                currentSprintTicks--;
                setSprintTicks(currentSprintTicks);
                if (currentSprintTicks == 0) {
                    setWasSprinting(false);
                }
            }
            // Lunge and howl keep their animation ids until their countdowns reset them to IDLE.
            if (!isLunging() && !isHowling()) {
                updateMovementAnimation();
            }
        }
    }


    /**
     * 4 blocks, squared to 16, so it compares directly with distanceToSqr without a square root.
     */
    public double getMeleeAttackRangeSqr(LivingEntity pAttackTarget) {
        return 4.0D * 4.0D;
    }

    public boolean isWithinMeleeAttackRange(LivingEntity pEntity) {
        double d0 = this.distanceToSqr(pEntity.getX(), pEntity.getY(), pEntity.getZ());
        return d0 <= this.getMeleeAttackRangeSqr(pEntity);
    }

    /**
     * Calling this mid-lunge restarts the counter at 31. The teleport and strike happen later, in
     * tick.
     */
    public void triggerLunge() {
        setLungeTicks(LUNGE_DURATION);
        setIsLunging(true);
        setAnimationState(WolfAnimationState.LUNGE);
    }

    public boolean isLunging() {
        return this.entityData.get(IS_LUNGING);
    }

    public int getLungeTicks() {
        return this.entityData.get(LUNGE_TICKS);
    }

    private void setLungeTicks(int ticks) {
        this.entityData.set(LUNGE_TICKS, ticks);
    }

    private void setIsLunging(boolean value) {
        this.entityData.set(IS_LUNGING, value);
    }


    /**
     * Goes from 0 toward 1: at 18 ticks left, 1 - 18/31 ≈ 0.42. It reads 0 when not lunging.
     */
    public float getLungeProgress() {
        if (!isLunging()) return 0.0f;
        return 1.0f - ((float) getLungeTicks() / LUNGE_DURATION);
    }


    public void triggerHowl() {
        setHowlTicks(HOWL_DURATION);
        setIsHowling(true);
        setAnimationState(WolfAnimationState.HOWL);
    }

    public boolean isHowling() {
        return this.entityData.get(IS_HOWLING);
    }

    public int getHowlTicks() {
        return this.entityData.get(HOWL_TICKS);
    }

    private void setHowlTicks(int ticks) {
        this.entityData.set(HOWL_TICKS, ticks);
    }

    private void setIsHowling(boolean value) {
        this.entityData.set(IS_HOWLING, value);
    }


    /**
     * Same as the lunge: at 14 of 28 ticks left, progress is 0.5.
     */
    public float getHowlProgress() {
        if (!isHowling()) return 0.0f;
        return 1.0f - ((float) getHowlTicks() / HOWL_DURATION);
    }

    private int getSprintTicks() {
        return this.entityData.get(SPRINT_TICKS);
    }

    private void setSprintTicks(int ticks) {
        this.entityData.set(SPRINT_TICKS, ticks);
    }

    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int ticks) {
        this.entityData.set(ATTACK_COOLDOWN, ticks);
    }

    private boolean getWasSprinting() {
        return this.entityData.get(WAS_SPRINTING);
    }

    private void setWasSprinting(boolean value) {
        this.entityData.set(WAS_SPRINTING, value);
    }

    /**
     * True while sprinting and for the 5 grace ticks afterward.
     */
    public boolean shouldUseSprintAnimation() {
        return getWasSprinting() || getSprintTicks() > 0;
    }

    /**
     * A squared horizontal speed above 1.0E-4 means more than 0.01 blocks per tick. Above 0.2
     * blocks per tick it picks SPRINT even without the sprint flag. At 0.15 it picks WALK unless
     * the grace counter is still running.
     */
    private void updateMovementAnimation() {
        Vec3 movement = getDeltaMovement();
        double horizontalSpeed = movement.horizontalDistanceSqr();

        if (horizontalSpeed > 1.0E-4) {
            if (shouldUseSprintAnimation() || movement.horizontalDistance() > 0.2) {
                setAnimationState(WolfAnimationState.SPRINT);
            } else {
                setAnimationState(WolfAnimationState.WALK);
            }
        } else {
            setAnimationState(WolfAnimationState.IDLE);
        }
    }

    /**
     * Decodes the synced int, so clients get the same state the server set.
     */
    public WolfAnimationState getCurrentAnimationState() {
        return WolfAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(WolfAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }
    public boolean isPlayingAnimation(WolfAnimationState state) {
        return getCurrentAnimationState() == state;
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.SHADOWLESS_DEMONIC_WOLF_HEART.get();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, @NotNull DamageSource damageSource, boolean recentlyHit) {
        int enchantmentLevel = 0;
        if (damageSource.getEntity() instanceof LivingEntity living) enchantmentLevel = EnchantmentInit.getLevel(living.getMainHandItem(), Enchantments.LOOTING);
        super.dropCustomDeathLoot(level, damageSource, recentlyHit);
        this.spawnAtLocation(getCustomDrop()); // Always drop one heart
    }

    @Override
    public SpawnGroupData finalizeSpawn(@NotNull ServerLevelAccessor level, @NotNull DifficultyInstance difficulty, @NotNull MobSpawnType reason, @Nullable SpawnGroupData spawnData) {
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return new ShadowlessDemonicWolfEntity(EntityInit.SHADOWLESS_DEMONIC_WOLF.get(), serverLevel);
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putInt("LungeTicks", getLungeTicks());
        nbt.putInt("HowlTicks", getHowlTicks());
        nbt.putInt("SprintTicks", getSprintTicks());
        nbt.putInt("AttackCooldown", getAttackCooldown());
        nbt.putBoolean("WasSprinting", getWasSprinting());
        nbt.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag nbt) {
        super.readAdditionalSaveData(nbt);
        // Missing keys read as 0 or false, so older saves load as idle with no timers running.
        setLungeTicks(nbt.getInt("LungeTicks"));
        setHowlTicks(nbt.getInt("HowlTicks"));
        setSprintTicks(nbt.getInt("SprintTicks"));
        setWasSprinting(nbt.getBoolean("WasSprinting"));
        setAttackCooldown(nbt.getInt("AttackCooldown"));
        setAnimationState(WolfAnimationState.fromId(nbt.getInt("AnimationState")));
        setIsLunging(getLungeTicks() > 0);
        setIsHowling(getHowlTicks() > 0);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // One controller with a 0-tick transition; the predicate picks the clip on each animation
        // update.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Priority is lunge, then howl, then sprint, then walk, then idle. Lunge and howl play once,
     * so their clip should not run longer than LUNGE_DURATION or HOWL_DURATION. The predicate
     * keeps the controller playing in every case.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (isLunging()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.demonwolf.lunge", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }
        if (isHowling()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.demonwolf.howl", Animation.LoopType.PLAY_ONCE));
            return PlayState.CONTINUE;
        }

        if (getCurrentAnimationState() == WolfAnimationState.SPRINT) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.demonwolf.sprint", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        if (getCurrentAnimationState() == WolfAnimationState.WALK) {
            animationState.getController().setAnimation(RawAnimation.begin().then("animation.demonwolf.walk", Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }
        animationState.getController().setAnimation(RawAnimation.begin().then("animation.demonwolf.idle", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    /**
     * Maps the state to a short name; any state not listed, meaning IDLE, gives "idle".
     */
    public String getCurrentAnimation() {
        return switch (getCurrentAnimationState()) {
            case WALK -> "walk";
            case SPRINT -> "sprint";
            case LUNGE -> "lunge";
            case HOWL -> "howl";
            default -> "idle";
        };
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    public static AttributeSupplier setAttributes() {
        // 240 health, 12 base attack (the value baseDamage reads in tick), 50 follow range and
        // 0.35 movement speed.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 240)
                .add(Attributes.ATTACK_DAMAGE, 12)
                .add(Attributes.FOLLOW_RANGE, 50)
                .add(Attributes.ARMOR, 12)
                .add(Attributes.ARMOR_TOUGHNESS, 4)
                .add(Attributes.ATTACK_SPEED, 5)
                .add(Attributes.MOVEMENT_SPEED, 0.35f)
                .build();
    }

    @Override
    public void forceLookAtEntity(LivingEntity target) {
        // Targets that are null or dead are skipped.
        if (target == null || !target.isAlive()) return;
        double deltaX = target.getX() - this.getX();
        double deltaZ = target.getZ() - this.getZ();
        // atan2 gives an angle measured from +X; subtracting 90 turns it into the game's yaw,
        // where 0 faces +Z. For a target straight toward +Z: atan2(1, 0) is 90 degrees, minus 90
        // gives 0.
        float targetYaw = (float) (Mth.atan2(deltaZ, deltaX) * (180.0 / Math.PI)) - 90.0f;
        this.setYRot(targetYaw);
        // Setting body and head yaw too makes the wolf snap to face the target at once instead of
        // turning over several ticks.
        this.yBodyRot = targetYaw;
        this.yHeadRot = targetYaw;
    }

    /**
     * Allows a spawn only in the End, not on a flat-world generator, and at least 1200 blocks
     * horizontally from the origin. It then rejects half of the remaining attempts at random, and
     * also needs raw light of 8 or less, valid ground below and two air blocks.
     */
    public static boolean checkEndIslandSpawnRules(
            EntityType<? extends ShadowlessDemonicWolfEntity> type,
            ServerLevelAccessor world,
            MobSpawnType reason,
            BlockPos pos,
            RandomSource random
    ) {
        if (world.getLevel().dimension() != Level.END) {
            return false;
        }
        if (world.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) {
            return false;
        }
        // The center shares the spawn Y, so the distance is purely horizontal. At (1000, y, 700):
        // sqrt(1,000,000 + 490,000) ≈ 1220.7, which passes.
        BlockPos centerPos = new BlockPos(0, pos.getY(), 0);
        double distFromCenter = Math.sqrt(pos.distSqr(centerPos));
        if (distFromCenter < 1200) {
            return false;
        }
        // This uses Math.random rather than the supplied RandomSource, so it does not follow the
        // spawner's random sequence.
        if (Math.random() < 0.5) {
            return false;
        }
        if (world.getRawBrightness(pos, 0) > 8) {
            return false;
        }
        BlockState groundBlock = world.getBlockState(pos.below());
        if (!groundBlock.isValidSpawn(world, pos.below(), type)) {
            return false;
        }
        return world.getBlockState(pos).isAir()
                && world.getBlockState(pos.above()).isAir();
    }
}
