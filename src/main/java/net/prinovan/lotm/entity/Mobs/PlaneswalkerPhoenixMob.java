/*
 * Runs a flying boss whose behaviour is driven from a server-side tick. Four attacks (radiance,
 * dash, shoot, burst) and a post-dash linger each have a synced tick counter. A counter is 0 while
 * idle, is set to 1 by a trigger method and counts up each tick. It fires its effect at a hit
 * tick, then resets at its duration and arms a shared attack cooldown. When nothing is running and
 * the cooldown is 0, tick picks the next attack from the target's distance and the missing health.
 * The class also serves as its own clones, marked by a nonzero MAX_LIFE: shoot clones come from
 * performShoot, and teleportation clones come from performRadiance and are registered in the
 * owner's persistent data. A synced animation state set by tick selects the GeckoLib animation,
 * and a static spawn check limits natural spawns to the End.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.BlackEntity;
import net.prinovan.lotm.entity.DawnRayEntity;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.EntityGoals.DragonRandomFlyGoal;
import net.prinovan.lotm.entity.EntityGoals.TrackTargetGoal;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.SpaceTearEntity;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickEscapeTrick;
import net.prinovan.lotm.item.BeyonderAbilities.Apprentice.TrickWind;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.ModifierIds;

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

public class PlaneswalkerPhoenixMob extends LOTMob implements GeoEntity {

    /**
     * Beams made by the latest performShoot. The list is cleared there and then re-placed every
     * tick by tick, so the ring of beams follows the body and the look direction. Removed beams
     * are pruned before each pass. The list is held only in memory and is not written by
     * addAdditionalSaveData.
     */
    private final List<DragonBreathEntity> shootBeams = new ArrayList<>();
    /**
     * Each attack counter is 0 while idle and counts up from 1 once its trigger method runs. The
     * counters are synced entity data so their values reach clients, and they are also written by
     * addAdditionalSaveData.
     */
    private static final EntityDataAccessor<Integer> RADIANCE_TICKS = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DASH_TICKS = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> SHOOT_TICKS = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> BURST_TICKS = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    /**
     * Holds a PhoenixAnimationState id; predicate reads it on each animation update to choose the
     * clip.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    /**
     * Ticks left before tick may choose a new attack; decremented by one per tick down to 0, and
     * set when an attack finishes.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DASH_LINGER_TICKS = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    /**
     * 0 for the boss itself; any positive value makes isClone true. Only for shoot clones is it
     * also compared against tickCount as a lifetime.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(PlaneswalkerPhoenixMob.class, EntityDataSerializers.INT);
    /**
     * Rotation requested while a shoot is running, recorded by setYRot and setXRot and approached
     * a few degrees per tick in tick.
     */
    private float targetYRot = 0;
    private float targetXRot = 0;
    /**
     * Remembered so a lost target can be picked up again in tick if it is still alive and within
     * 700 blocks.
     */
    @Nullable
    private UUID lastTargetUUID = null;
    /**
     * Counter values at which each attack ends and is reset to 0; the linger ends at
     * DASH_LINGER_DURATION.
     */
    private static final int DASH_LINGER_DURATION = 60;
    private static final int RADIANCE_DURATION = 100;
    private static final int DASH_DURATION = 20;
    private static final int SHOOT_DURATION = 70;
    private static final int BURST_DURATION = 63;
    /**
     * Counter values at which each attack's effect fires. Radiance instead starts a window running
     * from 25 up to RADIANCE_DURATION - 20, and burst switches from cosmetic cubes to rifts at 45.
     */
    private static final int RADIANCE_HIT_TICK = 25;
    private static final int DASH_HIT_TICK = 13;
    private static final int SHOOT_HIT_TICK = 2;
    private static final int BURST_HIT_TICK = 45;
    /**
     * The original boss places this many shoot clones on a sphere of this radius around its target
     * during performShoot.
     */
    private static final int SHOOT_CLONE_COUNT = 6;
    private static final double SHOOT_SPHERE_RADIUS = 80.0;
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public PlaneswalkerPhoenixMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        // A step height of 3 lets the mob walk up three-block ledges when it is on the ground.
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(3.0);
    }

    /**
     * Base stats registered for the entity type. The 600 follow range keeps far-away targets
     * valid, matching the 700-block reacquire limit in tick.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 650.0)
                .add(Attributes.ATTACK_DAMAGE, 28.0)
                .add(Attributes.ATTACK_SPEED, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.75)
                .add(Attributes.FOLLOW_RANGE, 600.0)
                .build();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Every accessor declared above must be defined here with a default before get or set is
        // used on it. Clone status (MAX_LIFE) starts at 0, so a new instance is the boss until
        // setMaxLife is called.
        super.defineSynchedData(builder);
        builder.define(RADIANCE_TICKS, 0);
        builder.define(DASH_TICKS, 0);
        builder.define(SHOOT_TICKS, 0);
        builder.define(MAX_LIFE, 0);
        builder.define(BURST_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(DASH_LINGER_TICKS, 0);
        // Starts in the standing pose; tick replaces it with a flight or attack state on the
        // server.
        builder.define(ANIMATION_STATE, PhoenixAnimationState.STANDING.getId());
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.APPRENTICE.get();
    }

    @Override
    public int getCurrentSequence() {
        return 2;
    }

    @Override
    public boolean shouldUseAbilities() {
        return true;
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    @Override
    public void setYRot(float yRot) {
        if (getShootTicks() > 0) {
            targetYRot = yRot;
        } else {
            super.setYRot(yRot);
        }
    }

    @Override
    public void setXRot(float xRot) {
        if (getShootTicks() > 0) {
            targetXRot = xRot;
        } else {
            super.setXRot(xRot);
        }
    }

    /**
     * True for both kinds of clone, since shoot clones get MAX_LIFE 70 and teleportation clones
     * get 200.
     */
    private boolean isClone() {
        return getMaxLife() > 0;
    }

    /**
     * The flag is set only on clones made during radiance. These clones also pass isClone, so code
     * that tells the two kinds apart tests this method first.
     */
    private boolean isTeleportationClone() {
        return getPersistentData().getBoolean("madeFromTeleportation");
    }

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
        abilityNames.add(ItemInit.SYMBOLIZATION.get());
        abilityNames.add(ItemInit.SEALING.get());
        return abilityNames;
    }

    @Override
    protected void registerGoals() {
        // FloatGoal has the highest priority. The targeting goals retaliate against attackers and
        // keep a target that tick can then lock onto.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // getFlySpeed is read once here during construction, when the linger counter is still 0,
        // so this goal receives 1.8.
        this.goalSelector.addGoal(2, new DragonRandomFlyGoal(this, getFlySpeed(), 300));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new TrackTargetGoal(this));
    }

    @Override
    public float getFlySpeed() {
        if (getDashLingerTicks() >= 1) {
            return 4f;
        }

        return 1.8f;
    }

    /**
     * Moves an angle toward a target by at most speed degrees along the shorter way round.
     * Example: current 170, target -170 gives a delta of -340, which wraps to +20. That is clamped
     * to 4, so the result is 174. The result is not wrapped back into -180..180.
     */
    private static float lerpAngle(float current, float target, float speed) {
        float delta = target - current;
        while (delta > 180f) delta -= 360f;
        while (delta < -180f) delta += 360f;
        float step = Math.signum(delta) * Math.min(Math.abs(delta), speed);
        return current + step;
    }

    @NotNull
    protected PathNavigation createNavigation(@NotNull Level world) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, world) {

            @Override
            public void tick() {
            }

            @Override
            public boolean moveTo(double x, double y, double z, double speedModifier) {
                return false;
            }

            @Override
            public boolean moveTo(@NotNull Entity entity, double speedModifier) {
                return false;
            }
        };
        // Door and float flags are still set, although the no-op methods above never act on a
        // path.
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
     * Called by tick once per tick while the radiance counter is inside its window. Tick
     * increments the counter before calling, so getRadianceTicks reads 26 to 80 here. The heal is
     * 0.4% of max health per call; over 55 calls that is 22%, for example 2.6 per call and 143 in
     * total at 650 max health. setHealth caps the result at max health.
     */
    protected void performRadiance() {
        this.setHealth(this.getHealth() + (this.getMaxHealth() * 0.004f));
        // Runs from 0.26 to 0.80 across the window and is passed as the strength of the color
        // overlay below.
        float progress = Math.min(1.0f, getRadianceTicks() / (float) RADIANCE_DURATION);
        // The pull fires at counter values 30, 45, 60 and 75.
        if (getRadianceTicks() % 15 == 0) {
            TrickWind.pull(this);
        }
        // This check uses the entity's own tickCount, not the radiance counter. The escape fires
        // only on window ticks where tickCount is a multiple of 80 in combat, or 200 out of
        // combat, so a given radiance may not trigger it at all.
        int tickCheck = 80;
        if (!BeyonderUtil.inCombat(this)) {
            tickCheck = 200;
        }
        if (tickCount % tickCheck == 0) {
            TrickEscapeTrick.escape(this);
        }
        int numberOfRays = 12;
        if (this.level() instanceof ServerLevel) {
            double bbW = 60;
            double bbH = 60;
            // Spawns 80 soul-fire particles per call, spread 60 blocks each way horizontally and
            // from 0 to 60 blocks up.
            for (int i = 0; i < 80; i++) {
                double offsetX = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                double offsetY = this.random.nextDouble() * bbH;
                double offsetZ = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, (this.getX() + offsetX), this.getY() + offsetY, this.getZ() + offsetZ);
            }
        }
        // The persistent counter is set to 100 here and tick lowers it by one each tick. Rays
        // therefore appear at most once per 100 ticks, which is about once per radiance.
        if (this.getPersistentData().getInt("summonedRaysForPhoenix") == 0) {
            this.getPersistentData().putInt("summonedRaysForPhoenix", 100);
            for (int i = 0; i < numberOfRays; i++) {
                double radius = 2.0d;
                // 12 rays spaced 30 degrees apart on a circle of radius 2, starting 140 blocks
                // above. For example, ray 3 sits at angle pi/2, which is offset 0 on x and +2 on
                // z.
                double angle = i * (2 * Math.PI / numberOfRays);
                double startX = this.getX() + (radius * Math.cos(angle));
                double startZ = this.getZ() + (radius * Math.sin(angle));
                DawnRayEntity ray = new DawnRayEntity(this.level(), startX, this.getY() + 140, startZ, 60f);
                ray.setBeamColor(DawnRayEntity.BeamColor.PURPLE);
                ray.setMaxLifetime(55);
                // Math.random() * 5 truncated to int gives a division amount from 0 to 4.
                ray.setDivisionAmount((int) (Math.random() * 5));
                this.level().addFreshEntity(ray);
            }
        }
        // Only the original boss spawns clones, at counter values 50 and 75, with at most two
        // living registered clones. The early return skips the rest of this call, including any
        // damage pulse due on that tick.
        if (!isClone() && !isTeleportationClone()) {
            if (getRadianceTicks() == 50 || getRadianceTicks() == 75) {
                if (getClones().size() >= 2) {
                    return;
                }
                PlaneswalkerPhoenixMob clone = new PlaneswalkerPhoenixMob(EntityInit.PLANESWALKER_PHOENIX.get(), this.level());
                if (this.getTarget() != null) {
                    clone.setTarget(this.getTarget());
                }
                // The clone is placed at a random horizontal offset of up to 20 blocks each way,
                // at the same height.
                clone.teleportTo(this.getX() + BeyonderUtil.getRandomInRange(20),
                        this.getY(),
                        this.getZ() + BeyonderUtil.getRandomInRange(20));
                for (EquipmentSlot slot : EquipmentSlot.values()) {
                    clone.setItemSlot(slot, this.getItemBySlot(slot).copy());
                }
                // Copies the owner's persistent data except the MaxLife key into the clone,
                // merging it into whatever the clone already has.
                CompoundTag playerData = this.getPersistentData();
                CompoundTag filteredData = new CompoundTag();
                for (String key : playerData.getAllKeys()) {
                    if (!key.equals("MaxLife") && playerData.get(key) != null) {
                        filteredData.put(key, playerData.get(key).copy());
                    }
                }
                BeyonderUtil.forceAlly(this, clone);
                CompoundTag cloneData = clone.getPersistentData();
                cloneData.merge(filteredData);

                // Walks every registered attribute. It copies the base value and adds each owner
                // modifier whose id the clone lacks, so repeated copies do not add a modifier
                // twice.
                for (Holder<Attribute> attribute : BuiltInRegistries.ATTRIBUTE.holders().toList()) {
                    AttributeInstance playerAttribute = this.getAttribute(attribute);
                    AttributeInstance cloneAttribute = clone.getAttribute(attribute);

                    if (playerAttribute != null && cloneAttribute != null) {
                        cloneAttribute.setBaseValue(playerAttribute.getBaseValue());
                        for (AttributeModifier modifier : playerAttribute.getModifiers()) {
                            if (!cloneAttribute.hasModifier(ModifierIds.of(modifier))) {
                                cloneAttribute.addPermanentModifier(modifier);
                            }
                        }
                    }
                }
                BeyonderUtil.setScale(clone, BeyonderUtil.getScale(this));
                // The clone gets a quarter of the owner's max health and is then given the owner's
                // current health, which setHealth caps at the clone's max. Example: with 650 max
                // and 400 current, the base becomes 162.5, and health is capped there unless
                // copied modifiers raise the max.
                clone.getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.getMaxHealth() / 4f);
                clone.setHealth(this.getHealth());
                for (MobEffectInstance effect : this.getActiveEffects()) {
                    clone.addEffect(new MobEffectInstance(effect));
                }
                Set<String> playerTags = this.getTags();
                for (String tag : playerTags) {
                    clone.addTag(tag);
                }
                // In tick only shoot clones compare tickCount to this value. For a teleportation
                // clone it serves to make isClone true.
                clone.setMaxLife(200);
                clone.setOwner(this);
                BeyonderUtil.forceAlly(this, clone);
                for (LivingEntity ally : BeyonderUtil.getAllies(this)) {
                    BeyonderUtil.forceAlly(ally, clone);
                }
                // The flag is written after the merge, so copied data cannot overwrite it.
                clone.getPersistentData().putBoolean("madeFromTeleportation", true);
                this.level().addFreshEntity(clone);
                // Registering the clone makes getClones count it toward the limit of two.
                registerClone(clone);
            }
        }
        // Every 8 ticks of tickCount, each non-ally within 40 blocks is tinted, set on fire for 5
        // seconds and damaged by 50 minus its distance, or 30 minus its distance from a
        // teleportation clone. Example: at 15 blocks, that is 35 damage from the boss and 15 from
        // a teleportation clone.
        if (tickCount % 8 == 0) {
            for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 40)) {
                BeyonderUtil.setColorOverlay(living, 20, progress, 150, 0, 255);
                living.igniteForSeconds(5);
                if (!isTeleportationClone()) {
                    living.hurt(BeyonderUtil.genericSource(this, living), 50 - living.distanceTo(this));
                } else {
                    living.hurt(BeyonderUtil.genericSource(this, living), 30 - living.distanceTo(this));
                }
                if (tickCount % 2 == 0) {
                    // If the target is not slowed yet, slowness is applied at amplifier 0.
                    // Otherwise it is re-applied one amplifier higher, so slowness builds up with
                    // each pulse while the effect is still present.
                    if (!living.hasEffect(MobEffects.MOVEMENT_SLOWDOWN)) {
                        BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 5, 0, false, false);
                    } else {
                        int effectAmp = living.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier();
                        BeyonderUtil.applyMobEffect(living, MobEffects.MOVEMENT_SLOWDOWN, 5, effectAmp + 1, false, false);
                    }
                }
            }
        }
    }

    @Override
    public int getIdealDistanceFromTarget() {
        LivingEntity target = this.getTarget();
        int width = (target == null) ? 0 : (int) target.getBbWidth();
        if (getDashLingerTicks() >= 1) {
            return width;
        }
        if (getShootTicks() >= 1) {
            return 30 + width;
        }
        if (getBurstTicks() >= 1) {
            return 10 + width;
        }
        return 25 + width;
    }

    /**
     * Sets the velocity to a vector pointing at the target whose length is the distance minus 2.5,
     * in a single tick. Example: a target 20 blocks away gives a velocity of length 17.5. Without
     * a target, the velocity is 4 along the look direction.
     */
    protected void performDash() {
        LivingEntity target = this.getTarget();
        Vec3 destination;
        if (target != null) {
            Vec3 toTarget = target.position().subtract(this.position());
            double dist = toTarget.length();
            double stopDist = Math.max(0, dist - 2.5);
            destination = toTarget.normalize().scale(stopDist);
        } else {
            destination = this.getLookAngle().scale(4.0);
        }
        this.setDeltaMovement(destination);
        // Marking the entity this way makes the server send the new velocity to clients right
        // away.
        this.hurtMarked = true;
    }

    /**
     * Builds an orthonormal frame from the body center toward targetPos. It returns look, a right
     * vector (look crossed with world up) and an up vector (right crossed with look), and these
     * span the plane that beams orbit in.
     */
    private Vec3[] computeOrbitBasis(Vec3 targetPos) {
        Vec3 center = this.position().add(0, this.getBbHeight() / 2, 0);
        Vec3 look = targetPos.subtract(center).normalize();
        // When look is almost vertical, crossing it with (0,1,0) would give a near-zero vector, so
        // the x axis is used as the reference instead.
        Vec3 worldUp = Math.abs(look.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 right = look.cross(worldUp).normalize();
        Vec3 up = right.cross(look).normalize();
        return new Vec3[]{look, right, up};
    }

    /**
     * Spawns a ring of beams around the body, all fired along the look direction, and sizes them
     * by mob kind, checking teleportation clones before plain clones. The boss gets 6 beams 60
     * degrees apart with range 120, size 4 and damage 36. A teleportation clone gets 4, 80, 3 and
     * 30, and a shoot clone gets 2, 70, 2 and 24.
     */
    protected void performShoot(LivingEntity target) {
        shootBeams.clear();
        int count;
        if (isTeleportationClone()) {
            count = 4;
        } else if (isClone()) {
            count = 2;
        } else {
            count = 6;
        }
        Vec3 center = this.position().add(0, this.getBbHeight() / 2, 0);
        // The frame uses a point 50 blocks ahead along the look, so the ring lies perpendicular to
        // where the mob faces.
        Vec3[] basis = computeOrbitBasis(center.add(this.getLookAngle().scale(50)));
        Vec3 right = basis[1];
        Vec3 up = basis[2];
        for (int i = 0; i < count; i++) {
            double angle = 2 * Math.PI / count * i;
            // Each beam sits 5 blocks from the body center, at an evenly spaced angle within the
            // right/up plane.
            Vec3 offset = right.scale(Math.cos(angle) * 5).add(up.scale(Math.sin(angle) * 5));
            Vec3 spawnPos = center.add(offset);
            Vec3 fireDirection = this.getLookAngle().normalize();
            DragonBreathEntity dragonBreath = new DragonBreathEntity(EntityInit.DRAGON_BREATH_ENTITY.get(), this.level());
            // Only the boss itself, with MAX_LIFE 0, fires beams that cause fire.
            dragonBreath.setCausesFire(!isClone());
            dragonBreath.setBeamTexture(DragonBreathEntity.BeamTexture.GAMMA);
            dragonBreath.setOwner(this);
            if (isTeleportationClone()) {
                dragonBreath.setRange(80);
            } else if (isClone()) {
                dragonBreath.setRange(70);
            } else {
                dragonBreath.setRange(120);
            }
            if (isTeleportationClone()) {
                dragonBreath.setSize(3);
            } else if (isClone()) {
                dragonBreath.setSize(2);
            } else {
                dragonBreath.setSize(4);
            }
            dragonBreath.setDuration(47);
            dragonBreath.setCharge(13);
            if (isTeleportationClone()) {
                dragonBreath.setDamage(30f);
            } else if (isClone()) {
                dragonBreath.setDamage(24f);
            } else {
                dragonBreath.setDamage(36f);
            }
            dragonBreath.setIsDragonbreath(false);
            dragonBreath.setIsLivingOwner(false);
            dragonBreath.moveTo(spawnPos.x, spawnPos.y, spawnPos.z);
            dragonBreath.setFixedDirection(fireDirection);
            this.level().addFreshEntity(dragonBreath);
            shootBeams.add(dragonBreath);
        }
        // Only the boss places shoot clones; clones never spawn further clones here.
        if (!isClone() && !isTeleportationClone()) {
            Vec3 sphereCenter = (target != null)
                    ? target.position().add(0, target.getBbHeight() / 2, 0)
                    : this.position().add(this.getLookAngle().scale(SHOOT_SPHERE_RADIUS));
            for (int i = 0; i < SHOOT_CLONE_COUNT; i++) {
                double theta = Math.random() * 2 * Math.PI;
                // Taking phi as acos(1 - 2u) spreads points evenly over the sphere's surface
                // instead of bunching them at the poles.
                double phi = Math.acos(1 - 2 * Math.random());
                double x = SHOOT_SPHERE_RADIUS * Math.sin(phi) * Math.cos(theta);
                double y = SHOOT_SPHERE_RADIUS * Math.cos(phi);
                double z = SHOOT_SPHERE_RADIUS * Math.sin(phi) * Math.sin(theta);
                Vec3 spawnPos = sphereCenter.add(x, y, z);
                Vec3 dirToCenter = sphereCenter.subtract(spawnPos).normalize();
                // Yaw and pitch face the sphere's center in the entity convention, where yaw 0
                // faces +z and positive pitch looks down. Example: a direction of (-1, 0, 0) gives
                // atan2(1, 0), which is yaw 90.
                float yaw = (float) (Math.atan2(-dirToCenter.x(), dirToCenter.z()) * (180.0 / Math.PI));
                double horiz = Math.sqrt(dirToCenter.x() * dirToCenter.x() + dirToCenter.z() * dirToCenter.z());
                float pitch = (float) (Math.atan2(-dirToCenter.y(), horiz) * (180.0 / Math.PI));
                PlaneswalkerPhoenixMob clone = new PlaneswalkerPhoenixMob(EntityInit.PLANESWALKER_PHOENIX.get(), this.level());
                clone.moveTo(spawnPos.x, spawnPos.y, spawnPos.z, yaw, pitch);
                clone.yHeadRot = yaw;
                clone.yHeadRotO = yaw;
                clone.yBodyRot = yaw;
                clone.yBodyRotO = yaw;
                // A lifetime of 70 ticks matches SHOOT_DURATION, so tick discards the clone about
                // when its own shoot would end.
                clone.setMaxLife(SHOOT_DURATION);
                clone.setOwner(this);
                BeyonderUtil.forceAlly(this, clone);
                for (LivingEntity ally : BeyonderUtil.getAllies(this)) {
                    BeyonderUtil.forceAlly(clone, ally);
                }
                if (target != null) {
                    clone.setTarget(target);
                }
                this.level().addFreshEntity(clone);
                // The clone's shoot starts immediately. It fires its own two beams when its
                // counter reaches 2, using the target set just above.
                clone.triggerShoot();
            }
        }
    }

    private Vec3 getShootDirection(LivingEntity target) {
        if (target != null) {
            return target.position()
                    .add(0, target.getBbHeight() / 2, 0)
                    .subtract(this.position().add(0, this.getBbHeight() / 2, 0))
                    .normalize();
        }
        return this.getLookAngle().normalize().scale(50);
    }

    /**
     * Tick calls this after incrementing the counter, so burstTicks reads 2 to 64 here. Below 45
     * it spawns five short-lived, harmless black cubes per tick around the body at random
     * rotations. From 45 on it spawns three space rifts per tick inside a cube whose half-size
     * grows with progress.
     */
    protected void performBurst() {
        int burstTicks = getBurstTicks();
        if (burstTicks < BURST_HIT_TICK) {
            if (this.level() instanceof ServerLevel) {
                double bbW = this.getBbWidth() * 1.3;
                double bbH = this.getBbHeight() * 2;
                for (int i = 0; i < 5; i++) {
                    double offsetX = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                    double offsetY = this.random.nextDouble() * bbH;
                    double offsetZ = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                    BlackEntity black = new BlackEntity(EntityInit.BLACK_ENTITY.get(), this.level());
                    black.setDamage(0);
                    black.setShouldDamge(false);
                    black.setLength(3f);
                    black.setWidth(1);
                    black.setCube();
                    black.setHeight(2);
                    black.setOwner(this);
                    black.setDeltaMovement(Vec3.ZERO);
                    black.setMaxLife(2);
                    black.setCustomYaw(BeyonderUtil.getPositiveRandomInRange(360f));
                    black.setCustomRoll(BeyonderUtil.getPositiveRandomInRange(360f));
                    black.setCustomPitch(BeyonderUtil.getPositiveRandomInRange(360f));
                    black.teleportTo(this.getX() + offsetX, this.getY() + offsetY, this.getZ() + offsetZ);
                    this.level().addFreshEntity(black);
                }
            }
        } else {
            if (this.level() instanceof ServerLevel) {
                // A quarter of the spatial-tearing damage for this mob, truncated to an int, is
                // passed as each rift's max life.
                int damage = (int) BeyonderUtil.getDamage(this, ItemInit.SPATIAL_TEARING.get()) / 4;
                int ticksIntoPhase = burstTicks - BURST_HIT_TICK;
                int remainingTicks = BURST_DURATION - BURST_HIT_TICK;
                // Progress runs from 0 at counter 45 to 1 at 63, giving a radius of 10 + 60 *
                // progress. Example: at counter 54, progress is 0.5 and the radius is 40. The last
                // call sees 64, which gives 19/18 and about 73 blocks.
                float progress = (float) ticksIntoPhase / (float) remainingTicks;
                double spawnRadius = 10.0f + (60.0f * progress);
                for (int i = 0; i < 3; i++) {
                    double offsetX = (this.random.nextDouble() * 2.0 - 1.0) * spawnRadius;
                    double offsetY = (this.random.nextDouble() * 2.0 - 1.0) * spawnRadius;
                    double offsetZ = (this.random.nextDouble() * 2.0 - 1.0) * spawnRadius;
                    double spawnX = this.getX() + offsetX;
                    double spawnY = this.getY() + offsetY;
                    double spawnZ = this.getZ() + offsetZ;
                    SpaceTearEntity rift = new SpaceTearEntity(EntityInit.SPACE_RIFT_ENTITY.get(), this.level());
                    rift.setOwner(this);
                    rift.teleportTo(spawnX, spawnY, spawnZ);
                    rift.setDestroyBlocks(false);
                    // Teleportation-clone rifts are scaled to 3, and all others to 5.
                    if (isTeleportationClone()) {
                        BeyonderUtil.setScale(rift, 3);
                    } else {
                        BeyonderUtil.setScale(rift, 5);
                    }
                    rift.setMaxLife(damage);
                    this.level().addFreshEntity(rift);
                }
            }
        }
    }

    public int getDashLingerTicks() {
        return this.entityData.get(DASH_LINGER_TICKS);
    }

    public void setDashLingerTicks(int v) {
        this.entityData.set(DASH_LINGER_TICKS, v);
    }

    @Override
    public Item getCustomDrop() {
        return ItemInit.PLANESWALKER_PHOENIX_EYE.get();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        int looting = source.getEntity() instanceof LivingEntity lootingEntity ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING) : 0;
        // Clones return before the parent loot, so they drop nothing at all. The boss drops its
        // parent loot plus its custom drop.
        if (isClone()) return;
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        this.spawnAtLocation(getCustomDrop());
    }

    /**
     * Reads teleportation clones registered by registerClone from keys made of the prefix followed
     * by a UUID. Living entities are returned, while dead, missing or unparsable entries are
     * collected and then deleted.
     */
    public ArrayList<LivingEntity> getClones() {
        ArrayList<LivingEntity> mobs = new ArrayList<>();
        List<String> toRemove = new ArrayList<>();
        for (String key : this.getPersistentData().getAllKeys()) {
            if (key.startsWith("planeswalkerPhoenixClone")) {
                String uuidStr = key.replace("planeswalkerPhoenixClone", "");
                try {
                    UUID uuid = UUID.fromString(uuidStr);
                    LivingEntity living = BeyonderUtil.getLivingEntityFromUUID(this.level(), uuid);
                    if (living != null && living.isAlive()) {
                        mobs.add(living);
                    } else {
                        toRemove.add(key);
                    }
                } catch (IllegalArgumentException ignored) {
                    toRemove.add(key);
                }
            }
        }
        // Keys are removed only after the loop, because removing them while iterating the key set
        // would break the iteration.
        toRemove.forEach(this.getPersistentData()::remove);
        return mobs;
    }

    /**
     * The stored value only marks presence; getClones and die work from the key alone.
     */
    public void registerClone(PlaneswalkerPhoenixMob clone) {
        this.getPersistentData().putBoolean("planeswalkerPhoenixClone" + clone.getUUID(), true);
    }

    @Override
    public void tick() {
        // Everything after the client-side return runs only on the server, including the whole
        // attack state machine.
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Fall distance is reset while airborne, so landing after flight never builds up fall
        // damage.
        if (!onGround()) {
            this.fallDistance = 0;
        }
        // Only the boss updates its boss bar; clones never add players to theirs.
        if (!isClone()) {
            bossEvent.setProgress(this.getHealth() / this.getMaxHealth());
        }
        // Shoot clones take this branch and always return before attack selection. They are
        // discarded when the owner is missing or dying, when the owner is not a Mob or has no
        // target, when that target is dead or is itself a clone, or when their lifetime runs out.
        if (isClone() && !isTeleportationClone()) {
            LivingEntity owner = this.getOwner();
            if (owner == null || owner.isDeadOrDying()) {
                if (!this.isDeadOrDying()) this.discard();
                return;
            }
            if (!(owner instanceof Mob ownerMob) || ownerMob.getTarget() == null) {
                this.discard();
                return;
            }
            LivingEntity ownerTarget = ownerMob.getTarget();
            if (this.getTarget() == null && ownerTarget != null) {
                this.setTarget(ownerTarget);
            }
            if (!ownerTarget.isAlive()) {
                this.discard();
                return;
            }
            if (ownerTarget instanceof PlaneswalkerPhoenixMob phoenix && phoenix.isClone()) {
                this.discard();
                return;
            }
            // The lifetime check compares the entity's age with MAX_LIFE, which is 70 for shoot
            // clones.
            if (this.tickCount >= this.getMaxLife()) {
                this.discard();
                return;
            }
            LivingEntity cloneTarget = this.getTarget();
            // The clone is re-pointed at the owner's current target whenever its own target is
            // missing, dead or different.
            if (cloneTarget == null || !cloneTarget.isAlive() || cloneTarget != ownerTarget) {
                this.setTarget(ownerTarget);
                cloneTarget = ownerTarget;
            }
            forceLookAtEntity(cloneTarget);
            // After counter 10, the real rotation turns toward the requested one at 2.5 degrees
            // per tick, slower than the boss's 4.
            if (getShootTicks() > 10) {
                float slowSpeed = 2.5f;
                float newYRot = lerpAngle(this.getYRot(), targetYRot, slowSpeed);
                float newXRot = lerpAngle(this.getXRot(), targetXRot, slowSpeed);
                super.setYRot(newYRot);
                super.setXRot(newXRot);
                // The previous-tick values are set as well, so render interpolation does not blend
                // from the old rotation.
                this.yRotO = newYRot;
                this.xRotO = newXRot;
                this.yHeadRot = newYRot;
                this.yHeadRotO = newYRot;
            }
            // Beams stay where they are while the clone is stunned or its target is invisible.
            if (!shootBeams.isEmpty() && !BeyonderUtil.hasStun(this)) {
                shootBeams.removeIf(Entity::isRemoved);
                int count = shootBeams.size();
                if (!BeyonderUtil.isInvisible(cloneTarget)) {
                    Vec3 center = this.position().add(0, this.getBbHeight() / 2, 0);
                    // The basis depends only on the direction from the center to lookPoint. With a
                    // target closer than 10 blocks, that direction points backward, which flips
                    // the right and up axes but keeps the same circle of beam positions.
                    Vec3 lookPoint = center.add(this.getLookAngle().scale(cloneTarget.distanceTo(this) - 10));
                    Vec3[] basis = computeOrbitBasis(lookPoint);
                    Vec3 right = basis[1];
                    Vec3 up = basis[2];
                    for (int i = 0; i < count; i++) {
                        double angle = 2 * Math.PI / count * i;
                        Vec3 offset = right.scale(Math.cos(angle) * 5).add(up.scale(Math.sin(angle) * 5));
                        DragonBreathEntity beam = shootBeams.get(i);
                        beam.moveTo(center.add(offset).x, center.add(offset).y, center.add(offset).z);
                        beam.setFixedDirection(this.getLookAngle().normalize());
                    }
                }
            }
            // A clone's shoot ends without setting a cooldown, because the clone never reaches
            // attack selection.
            int shootTicks = getShootTicks();
            if (shootTicks > 0) {
                BeyonderUtil.applyParalysis(this, 2);
                setShootTicks(shootTicks + 1);
                if (shootTicks == SHOOT_HIT_TICK) {
                    performShoot(cloneTarget);
                }
                if (shootTicks >= SHOOT_DURATION) {
                    setShootTicks(0);
                }
            }
            return;
        } else if (isClone()) {
            LivingEntity owner = this.getOwner();
            if (owner == null || owner.isDeadOrDying()) {
                if (!this.isDeadOrDying()) this.discard();
                return;
            }
        }
        // This counts down the ray gate set in performRadiance, stopping at 0.
        if (getPersistentData().getInt("summonedRaysForPhoenix") >= 1) {
            getPersistentData().putInt("summonedRaysForPhoenix", getPersistentData().getInt("summonedRaysForPhoenix") - 1);
        }
        LivingEntity target = this.getTarget();
        if (target != null) {
            lastTargetUUID = target.getUUID();
            this.forceLookAtEntity(target);
        } else if (lastTargetUUID != null && this.level() instanceof ServerLevel serverLevel) {
            Entity found = serverLevel.getEntity(lastTargetUUID);
            if (found instanceof LivingEntity le && le.isAlive() && distanceTo(le) < 700) {
                this.setTarget(le);
                target = le;
                forceLookAtEntity(le);
            }
        }
        // Same turn-toward-request step as in the clone branch, but at 4 degrees per tick.
        if (getShootTicks() > 10) {
            float slowSpeed = 4f;
            float newYRot = lerpAngle(this.getYRot(), targetYRot, slowSpeed);
            float newXRot = lerpAngle(this.getXRot(), targetXRot, slowSpeed);
            super.setYRot(newYRot);
            super.setXRot(newXRot);
            this.yRotO = newYRot;
            this.xRotO = newXRot;
            this.yHeadRot = newYRot;
            this.yHeadRotO = newYRot;
        }
        if (!shootBeams.isEmpty()) {
            shootBeams.removeIf(Entity::isRemoved);
            int count = shootBeams.size();
            LivingEntity shootTarget = this.getTarget();
            if (!BeyonderUtil.isInvisible(shootTarget)) {
                Vec3 center = this.position().add(0, this.getBbHeight() / 2, 0);
                // Without a target, the beam plane is oriented toward a point 50 blocks ahead.
                Vec3 lookPoint = (shootTarget != null)
                        ? center.add(this.getLookAngle().scale(shootTarget.distanceTo(this) - 10))
                        : center.add(this.getLookAngle().scale(50));
                Vec3[] basis = computeOrbitBasis(lookPoint);
                Vec3 right = basis[1];
                Vec3 up = basis[2];
                for (int i = 0; i < count; i++) {
                    double angle = 2 * Math.PI / count * i;
                    Vec3 offset = right.scale(Math.cos(angle) * 5).add(up.scale(Math.sin(angle) * 5));
                    Vec3 spawnPos = center.add(offset);
                    DragonBreathEntity beam = shootBeams.get(i);
                    beam.moveTo(spawnPos.x, spawnPos.y, spawnPos.z);
                    beam.setFixedDirection(this.getLookAngle().normalize());
                }
            }
        }
        if (getAttackCooldown() >= 1) {
            setAttackCooldown(getAttackCooldown() - 1);
        }
        // Each running attack holds the mob paralysed for 2 ticks at a time and advances its
        // counter before acting. Radiance acts for counter values 25 to 79, then resets at 100
        // with a 50-tick cooldown.
        int radianceTicks = getRadianceTicks();
        if (radianceTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            setRadianceTicks(radianceTicks + 1);
            if (radianceTicks >= RADIANCE_HIT_TICK && radianceTicks < (RADIANCE_DURATION - 20)) {
                performRadiance();
            }
            if (radianceTicks >= RADIANCE_DURATION) {
                setRadianceTicks(0);
                setAttackCooldown(50);
            }
        }
        int dashTicks = getDashTicks();
        if (dashTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            setDashTicks(dashTicks + 1);
            // The lunge happens once, at counter 13. At 20 the dash ends: with a target, it starts
            // the linger and sets an 80-tick cooldown, which outlasts the 60-tick linger, and
            // without one it sets a 20-tick cooldown.
            if (dashTicks == DASH_HIT_TICK) {
                performDash();
            }
            if (dashTicks >= DASH_DURATION) {
                if (target != null) {
                    setAttackCooldown(80);
                    setDashLingerTicks(1);
                } else {
                    setAttackCooldown(20);
                }
                setDashTicks(0);
            }
        }
        // During the linger the mob uses the held dash pose and emits 20 particles per tick. Every
        // 5 ticks, each non-ally within 5 blocks takes the attack attribute plus 10 (plus 2 from a
        // teleportation clone) and is set on fire. At 60 the linger ends and the mob switches to
        // flight.
        if (getDashLingerTicks() > 0) {
            int lingerTicks = getDashLingerTicks();
            setDashLingerTicks(lingerTicks + 1);
            setAnimationState(PhoenixAnimationState.DASH_LINGER);
            if (this.level() instanceof ServerLevel) {
                double bbW = this.getBbWidth() * 1.3;
                double bbH = this.getBbHeight() * 1.3;
                for (int i = 0; i < 20; i++) {
                    double offsetX = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                    double offsetY = this.random.nextDouble() * bbH;
                    double offsetZ = (this.random.nextDouble() * 2.0 - 1.0) * bbW;
                    BeyonderUtil.sendAlwaysVisibleParticle(ParticleTypes.SOUL_FIRE_FLAME, (this.getX() + offsetX), this.getY() + offsetY, this.getZ() + offsetZ);
                }
            }
            if (tickCount % 5 == 0) {
                for (LivingEntity living : BeyonderUtil.getNonAlliesNearby(this, 5)) {
                    if (isTeleportationClone()) {
                        living.hurt(BeyonderUtil.genericSource(this, living), (float) this.getAttackAttribute() + 2);
                    } else {
                        living.hurt(BeyonderUtil.genericSource(this, living), (float) this.getAttackAttribute() + 10);
                    }
                    living.igniteForSeconds(5);
                }
            }
            if (lingerTicks >= DASH_LINGER_DURATION) {
                setAnimationState(PhoenixAnimationState.FLIGHT);
                setDashLingerTicks(0);
            }
        }
        int shootTicks = getShootTicks();
        if (shootTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            setShootTicks(shootTicks + 1);
            // Beams spawn when the counter reaches 2; the shoot ends at 70 with a 30-tick
            // cooldown.
            if (shootTicks == SHOOT_HIT_TICK) {
                performShoot(target);
            }
            if (shootTicks >= SHOOT_DURATION) {
                setShootTicks(0);
                setAttackCooldown(30);
            }
        }
        int burstTicks = getBurstTicks();
        if (burstTicks > 0) {
            BeyonderUtil.applyParalysis(this, 2);
            setBurstTicks(burstTicks + 1);
            // performBurst runs on every tick of the burst; the burst ends at 63 with a 40-tick
            // cooldown.
            performBurst();
            if (burstTicks >= BURST_DURATION) {
                setBurstTicks(0);
                setAttackCooldown(40);
            }
        }
        // A new attack is chosen only when nothing is running, a target exists and the cooldown is
        // 0.
        if (!isActingNow() && target != null && getAttackCooldown() == 0) {
            double dist = this.distanceTo(target);
            double rand = Math.random();
            float healthPercent = (this.getHealth() / this.getMaxHealth()) * 100f;
            // Below 70% health, radiance gets a first roll of 0.10 plus the missing percentage
            // over 100. Example: at 40% health the chance is 0.10 + 0.30 = 0.40. If that roll
            // fails, a fresh roll is used for the distance tables.
            if (healthPercent < 70f) {
                float missingHealthPercent = 70f - healthPercent;
                double radianceChance = 0.10 + (missingHealthPercent / 100.0);
                if (rand < radianceChance) {
                    triggerRadiance();
                    return;
                }
                rand = Math.random();
            }
            // Up to 50 blocks the odds are dash 35%, burst 20%, shoot 20% and radiance 25%. Up to
            // 75 they are shoot 35%, dash 25%, burst 30% and radiance 10%. Up to 100 they are
            // shoot 30% and dash 70%, and beyond that it is always radiance.
            if (dist <= 50) {
                if (rand < 0.35) {
                    triggerDash();
                } else if (rand < 0.55) {
                    triggerBurst();
                } else if (rand < 0.75) {
                    triggerShoot();
                } else {
                    triggerRadiance();
                }
            } else if (dist <= 75) {
                if (rand < 0.35) {
                    triggerShoot();
                } else if (rand < 0.60) {
                    triggerDash();
                } else if (rand < 0.90) {
                    triggerBurst();
                } else {
                    triggerRadiance();
                }
            } else if (dist <= 100) {
                if (rand < 0.30) {
                    triggerShoot();
                } else {
                    triggerDash();
                }
            } else {
                triggerRadiance();
            }
        }
        // Standing or flight animation is set only when no attack or linger is running, so attack
        // animations are not overwritten.
        if (!isActingNow()) {
            updateMovementAnimation();
        }
    }

    /**
     * Includes the dash linger, so no new attack can start while it is running.
     */
    private boolean isActingNow() {
        return getRadianceTicks() > 0 || getDashTicks() > 0 || getDashLingerTicks() > 0 || getShootTicks() > 0 || getBurstTicks() > 0;
    }

    /**
     * Each trigger zeroes the other three attack counters, so at most one attack counts at a time.
     * The dash linger counter is left untouched.
     */
    public void triggerRadiance() {
        setDashTicks(0);
        setShootTicks(0);
        setBurstTicks(0);
        setRadianceTicks(1);
        setAnimationState(PhoenixAnimationState.RADIANCE);
    }

    public void triggerDash() {
        setRadianceTicks(0);
        setShootTicks(0);
        setBurstTicks(0);
        setDashTicks(1);
        setAnimationState(PhoenixAnimationState.DASH);
    }

    public void triggerShoot() {
        setRadianceTicks(0);
        setDashTicks(0);
        setBurstTicks(0);
        setShootTicks(1);
        setAnimationState(PhoenixAnimationState.SHOOT);
        // The requested rotation is snapshotted, so the first turning steps in tick do not jump
        // toward a stale target.
        targetYRot = this.getYRot();
        targetXRot = this.getXRot();
    }

    public void triggerBurst() {
        setRadianceTicks(0);
        setDashTicks(0);
        setShootTicks(0);
        setBurstTicks(1);
        setAnimationState(PhoenixAnimationState.BURST);
    }

    private void updateMovementAnimation() {
        // getIsFlying comes from LOTMob; the mob stands only when it is not flying and is on the
        // ground.
        if (!this.getIsFlying() && this.onGround()) {
            setAnimationState(PhoenixAnimationState.STANDING);
        } else {
            setAnimationState(PhoenixAnimationState.FLIGHT);
        }
    }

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
        // Unknown ids map to STANDING through fromId.
        return PhoenixAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(PhoenixAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }


    public int getMaxLife() {
        return this.entityData.get(MAX_LIFE);
    }

    public void setMaxLife(int v) {
        this.entityData.set(MAX_LIFE, v);
    }

    /**
     * A purple progress bar shared with every player who sees the boss. Its progress is set each
     * server tick from the health fraction.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
            Component.translatable("entity.lotm.planeswalker_phoenix"),
            BossEvent.BossBarColor.PURPLE,
            BossEvent.BossBarOverlay.PROGRESS
    );

    @Override
    public void startSeenByPlayer(ServerPlayer player) {
        super.startSeenByPlayer(player);
        // Clones never add players, so only the boss shows a bar.
        if (!isClone()) {
            bossEvent.addPlayer(player);
        }
    }

    @Override
    public void stopSeenByPlayer(ServerPlayer player) {
        super.stopSeenByPlayer(player);
        // This removes unconditionally; for clones the player was never added.
        bossEvent.removePlayer(player);
    }

    @Override
    public void die(@NotNull DamageSource cause) {
        super.die(cause);
        // A dying teleportation clone removes its own key from the owner right away, instead of
        // waiting for getClones to prune it.
        if (isTeleportationClone()) {
            LivingEntity owner = this.getOwner();
            if (owner instanceof PlaneswalkerPhoenixMob phoenixOwner) {
                phoenixOwner.getPersistentData().remove("planeswalkerPhoenixClone" + this.getUUID());
            }
        }
        bossEvent.removeAllPlayers();
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("RadianceTicks", getRadianceTicks());
        compound.putInt("DashLingerTicks", getDashLingerTicks());
        compound.putInt("DashTicks", getDashTicks());
        compound.putInt("MaxLife", getMaxLife());
        compound.putInt("ShootTicks", getShootTicks());
        compound.putInt("BurstTicks", getBurstTicks());
        compound.putInt("AttackCooldown", getAttackCooldown());
        compound.putInt("AnimationState", getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        setRadianceTicks(compound.getInt("RadianceTicks"));
        setDashLingerTicks(compound.getInt("DashLingerTicks"));
        setDashTicks(compound.getInt("DashTicks"));
        setShootTicks(compound.getInt("ShootTicks"));
        setMaxLife(compound.getInt("MaxLife"));
        setBurstTicks(compound.getInt("BurstTicks"));
        setAttackCooldown(compound.getInt("AttackCooldown"));
        setAnimationState(PhoenixAnimationState.fromId(compound.getInt("AnimationState")));
    }

    /**
     * These ids are what ANIMATION_STATE syncs and what the save data stores, so renumbering them
     * changes how existing saves and clients read the state.
     */
    public enum PhoenixAnimationState {
        STANDING(0),
        FLIGHT(1),
        RADIANCE(2),
        DASH(3),
        SHOOT(4),
        BURST(5),
        DASH_LINGER(6);
        private final int id;

        PhoenixAnimationState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Linear search over the constants; any id without a match, such as 9, yields STANDING.
         */
        public static PhoenixAnimationState fromId(int id) {
            for (PhoenixAnimationState s : values()) {
                if (s.id == id) return s;
            }
            return STANDING;
        }
    }

    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A single controller with zero transition ticks, so a state change switches the clip with
        // no blending.
        controllerRegistrar.add(new AnimationController<>(this,
                "controller", 0, this::predicate));
    }

    /**
     * Maps the synced state to a clip: looping flight and standing, play-once clips for the four
     * attacks, and the dash clip held on its last frame during the linger.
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
                state.getController().setAnimation(RawAnimation.begin().then("Dash", Animation.LoopType.PLAY_ONCE));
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
            case DASH_LINGER -> {
                state.getController().setAnimation(RawAnimation.begin().then("Dash", Animation.LoopType.HOLD_ON_LAST_FRAME));
                return PlayState.CONTINUE;
            }
            default -> {
                state.getController().setAnimation(RawAnimation.begin().then("standing", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Natural spawns are allowed only in the End. They pass a 2% roll made with Math.random rather
     * than the supplied RandomSource, and need a valid block underneath.
     */
    public static boolean checkPlaneswalkerPhoenixSpawnRules(
            EntityType<? extends PlaneswalkerPhoenixMob> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        if (level.getLevel().dimension() != Level.END) {
            return false;
        }
        if (Math.random() > 0.02) {
            return false;
        }
        if (!level.getBlockState(pos.below()).isValidSpawn(level, pos.below(), entityType)) {
            return false;
        }
        // Clearing happens as a side effect of the check, before the spawn itself.
        clearSpawnObstruction(entityType, level, pos);
        return true;
    }

    /**
     * Only liquid blocks the spawn box; solid blocks do not, which pairs with the clearing done in
     * the spawn rule.
     */
    public boolean checkSpawnObstruction(@NotNull LevelReader level) {
        return !level.containsAnyLiquid(this.getBoundingBox());
    }

    /**
     * Destroys end stone and chorus blocks inside the type's spawn box centred on the block, so
     * the large body fits. Other blocks are left as they are.
     */
    private static void clearSpawnObstruction(
            EntityType<? extends PlaneswalkerPhoenixMob> entityType,
            ServerLevelAccessor level,
            BlockPos pos
    ) {
        ServerLevel serverLevel = level.getLevel();
        AABB spawnBox = entityType.getSpawnAABB(
                pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5
        );
        // Block positions containing the box corners; betweenClosed then visits every block
        // between them inclusive.
        BlockPos min = BlockPos.containing(spawnBox.minX, spawnBox.minY, spawnBox.minZ);
        BlockPos max = BlockPos.containing(spawnBox.maxX, spawnBox.maxY, spawnBox.maxZ);

        for (BlockPos bp : BlockPos.betweenClosed(min, max)) {
            BlockState state = serverLevel.getBlockState(bp);

            if (state.is(Blocks.END_STONE)
                    || state.is(Blocks.CHORUS_PLANT)
                    || state.is(Blocks.CHORUS_FLOWER)) {
                // Destroyed without drops.
                serverLevel.destroyBlock(bp, false);
            }
        }
    }


}
