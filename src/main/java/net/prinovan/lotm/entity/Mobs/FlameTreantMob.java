/*
 * Runs a large fire-themed hostile mob that burns the ground under it, hurts and ignites nearby
 * enemies, and fights through timed attack states instead of melee hits. The server-side tick
 * counts down a cooldown, picks an ability once the cooldown is zero, then advances an active-tick
 * counter. At a per-state hit tick it fires that state's effect, and after a per-state duration it
 * returns to walking or idling. The animation state, active ticks and cooldown live in synced
 * entity data, so the GeckoLib predicate can pick the matching clip, and the same three values are
 * saved to and read from NBT. Flame pillars are queued in an in-memory list and ticked separately,
 * and a static spawn check limits natural spawns to fiery spots in the overworld.
 */
package net.prinovan.lotm.entity.Mobs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.DragonBreathEntity;
import net.prinovan.lotm.entity.LOTMProjectile;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.entity.PsycheStormEntity;
import net.prinovan.lotm.entity.VineEntity;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EFunctions;
import net.prinovan.lotm.events.NewEventLoop.EventManager.EventManager;
import net.prinovan.lotm.init.BeyonderClassInit;
import net.prinovan.lotm.init.EnchantmentInit;
import net.prinovan.lotm.init.EntityInit;
import net.prinovan.lotm.init.ItemInit;
import net.prinovan.lotm.util.BeyonderUtil;
import net.prinovan.lotm.util.CorruptionAndLuckHandler;
import net.prinovan.lotm.util.ProfaneLanguage.ProfaneSentence;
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
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Implements GeoEntity so the controller registered in registerControllers can read the synced
 * animation state whenever the model animates.
 */
public class FlameTreantMob extends LOTMob implements GeoEntity {

    /**
     * Ticks elapsed in the current attack state. startAttack sets it to 1, tick adds one before
     * any comparison, and it is reset to 0 when the state's duration is reached.
     */
    private static final EntityDataAccessor<Integer> ACTIVE_TICKS =
            SynchedEntityData.defineId(FlameTreantMob.class, EntityDataSerializers.INT);
    /**
     * Holds an AnimationState id rather than the enum itself, because synced data is declared with
     * the INT serializer.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE =
            SynchedEntityData.defineId(FlameTreantMob.class, EntityDataSerializers.INT);
    /**
     * Ticks left before chooseAbility may run again. It is decremented once per server tick and
     * set to 40 after each attack ends.
     */
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN =
            SynchedEntityData.defineId(FlameTreantMob.class, EntityDataSerializers.INT);

    /**
     * A pillar queued with this value shows its ring for 15 ticks and fires its beam on the 16th
     * call to tickFlamePillars after it was queued.
     */
    private static final int FLAME_PILLAR_TELEGRAPH_TICKS = 15;
    /**
     * Server-side only: it is neither synced nor written by addAdditionalSaveData, so pillars
     * still waiting when the entity unloads never fire.
     */
    private final List<PendingFlamePillar> pendingFlamePillars = new ArrayList<>();

    /**
     * Total active ticks of each attack state. Once getActiveTicks reaches the value, the attack
     * ends.
     */
    private static final int DURATION_HANDS_ON_GROUND    = 93;
    private static final int DURATION_LUCK_MANIPULATION  = 67;
    private static final int DURATION_MISFORTUNE         = 87;
    private static final int DURATION_PSYCHE_STORM       = 67;
    private static final int DURATION_PSYCHE_STORM_WALK  = 80;

    /**
     * Active tick on which onHitTick runs. When chooseAbility starts an attack, the counter
     * reaches 2 on that same tick, so a hit tick of 1 would never match. Only HANDS_ON_GROUND,
     * LUCK_MANIPULATION and MISFORTUNE have cases in onHitTick.
     */
    private static final int HIT_TICK_HANDS_ON_GROUND    = 40;
    private static final int HIT_TICK_LUCK_MANIPULATION  = 40;
    private static final int HIT_TICK_MISFORTUNE         = 57;
    private static final int HIT_TICK_PSYCHE_STORM       = 27;
    private static final int HIT_TICK_PSYCHE_STORM_WALK  = 13;

    /**
     * The ids are what get stored in synced data and in the "AnimationState" NBT key, so
     * reordering or renumbering them changes what saved entities load as.
     */
    public enum AnimationState {
        WALK(0), IDLE(1), HANDS_ON_GROUND(2), LUCK_MANIPULATION(3),
        MISFORTUNE(4), PSYCHE_STORM(5), PSYCHE_STORM_WALK(6);

        private final int id;
        AnimationState(int id) { this.id = id; }
        public int getId() { return id; }

        /**
         * Any unknown id falls back to IDLE instead of throwing, so an out-of-range stored value
         * becomes the idle state.
         */
        public static AnimationState fromId(int id) {
            for (AnimationState s : values()) if (s.id == id) return s;
            return IDLE;
        }
    }

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * A step height of 3 lets the mob walk up three-block rises. Luck is set to 100 in persistent
     * data, and the entity is added to the event manager's regular loop under the
     * LUCK_AND_MISFORTUNE_TICK function.
     */
    public FlameTreantMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.getAttribute(Attributes.STEP_HEIGHT).setBaseValue(3.0);
        CorruptionAndLuckHandler.setLuck(this, this.getPersistentData(), 100f);
        EventManager.addToRegularLoop(this, EFunctions.LUCK_AND_MISFORTUNE_TICK.get());
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH,       400.0D)
                .add(Attributes.ATTACK_DAMAGE,      8.0F)
                .add(Attributes.FOLLOW_RANGE,      50.0D)
                .add(Attributes.ARMOR,             10.0D)
                .add(Attributes.ARMOR_TOUGHNESS,    6.0D)
                .add(Attributes.ATTACK_SPEED,       2.5F)
                .add(Attributes.MOVEMENT_SPEED,    0.15F)
                .build();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // The super call must run first so the base class's synced fields are defined. New
        // entities then start with zero active ticks, no cooldown and the IDLE state.
        super.defineSynchedData(builder);
        builder.define(ACTIVE_TICKS, 0);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, AnimationState.IDLE.getId());
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.MONSTER.get();
    }

    @Override
    public int getCurrentSequence() {
        return 5;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Nullable
    @Override
    public Item getCustomDrop() {
        return ItemInit.HEARTWOOD_OF_A_FLAME_TREANT.get();
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        // After the base-class loot, one heartwood item is always spawned at the mob's position.
        int looting = source.getEntity() instanceof LivingEntity lootingEntity
                ? EnchantmentInit.getLevel(lootingEntity.getMainHandItem(), Enchantments.LOOTING)
                : 0;
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        this.spawnAtLocation(getCustomDrop());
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
            @Override
            protected PathFinder createPathFinder(int maxVisitedNodes) {
                this.nodeEvaluator = new WalkNodeEvaluator() {
                    @Override
                    public void prepare(PathNavigationRegion region, Mob mob) {
                        super.prepare(region, mob);
                        if (mob.level().dimension() == DimensionInit.SPIRIT_WORLD_LEVEL_KEY) {
                            this.entityWidth = Mth.floor(1f);
                            this.entityHeight = Mth.floor(1f);
                        }
                    }
                };
                return new PathFinder(this.nodeEvaluator, maxVisitedNodes);
            }
        };
    }

    @Override
    public boolean doHurtTarget(Entity pEntity) {
        return false;
    }

    private float applyWeaknessModifier(float damage) {
        MobEffectInstance weakness = this.getEffect(MobEffects.WEAKNESS);
        if (weakness == null) {
            return damage;
        }
        int level = weakness.getAmplifier() + 1;
        float reductionFactor = Math.min(level / 3.0f, 1.0f) * 0.5f;
        return (damage + this.getAttackAttribute()) * (1.0f - reductionFactor);
    }

    private int durationFor(AnimationState state) {
        return switch (state) {
            case HANDS_ON_GROUND -> DURATION_HANDS_ON_GROUND;
            case LUCK_MANIPULATION -> DURATION_LUCK_MANIPULATION;
            case MISFORTUNE -> DURATION_MISFORTUNE;
            case PSYCHE_STORM -> DURATION_PSYCHE_STORM;
            case PSYCHE_STORM_WALK -> DURATION_PSYCHE_STORM_WALK;
            default -> 0;
        };
    }

    private int hitTickFor(AnimationState state) {
        return switch (state) {
            case HANDS_ON_GROUND -> HIT_TICK_HANDS_ON_GROUND;
            case LUCK_MANIPULATION -> HIT_TICK_LUCK_MANIPULATION;
            case MISFORTUNE -> HIT_TICK_MISFORTUNE;
            case PSYCHE_STORM -> HIT_TICK_PSYCHE_STORM;
            case PSYCHE_STORM_WALK -> HIT_TICK_PSYCHE_STORM_WALK;
            default -> -1;
        };
    }

    private boolean isAttackState(AnimationState state) {
        return state == AnimationState.HANDS_ON_GROUND
                || state == AnimationState.LUCK_MANIPULATION
                || state == AnimationState.MISFORTUNE
                || state == AnimationState.PSYCHE_STORM
                || state == AnimationState.PSYCHE_STORM_WALK;
    }

    @Override
    public void igniteForTicks(int fireTicks) {
        float pSeconds = fireTicks / 20f;
        ProfaneSentence.scorchEyes(this, (int) pSeconds);
    }

    @Override
    public void setRemainingFireTicks(int pRemainingFireTicks) {}

    @Override
    public boolean displayFireAnimation(){
        return false;
    }


    @Override
    public void tick() {
        // The base tick runs on both sides, while everything after the return is server-only; the
        // client only reads the synced state.
        super.tick();
        if (this.level().isClientSide()) return;
        // Runs before onHitTick, so pillars queued on this tick's hit tick start showing their
        // ring on the next tick.
        tickFlamePillars();
        LivingEntity target = this.getTarget();
        this.getCurrentAnimationState();

        if (target != null) this.forceLookAtEntity(target);

        if (this.getAttackCooldown() > 0)
            this.setAttackCooldown(this.getAttackCooldown() - 1);

        // While in water, the mob takes 10 drowning damage once every 20 ticks.
        if (this.tickCount % 20 == 0) {
            if (this.isInWater()) {
                this.hurt(level().damageSources().drown(), 10f);
            };
        }

        // Sets fire on the ground beneath the treant while it stands
        if (this.onGround()) {
            // The radius is half the bounding-box width, rounded up. For a width of 3, ceil(1.5)
            // gives 2 and radiusSq is 4, so the dx/dz loop accepts 13 columns in a rough disc.
            int radius = (int) Math.ceil(this.getBbWidth() / 2);
            int radiusSq = radius * radius;
            BlockPos center = this.blockPosition();
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dz * dz <= radiusSq) {
                        BlockPos ground = center.offset(dx, -1, dz);
                        BlockPos above = ground.above();
                        // Fire is only placed where the block below renders as solid and the space
                        // above is air, so no existing block is replaced.
                        if (level().getBlockState(ground).isSolidRender(level(), ground)
                                && level().getBlockState(above).isAir()) {
                            BeyonderUtil.setAsBlock(this, above, BaseFireBlock.getState(level(), above).getBlock());
                        }
                    }
                }
            }
        }

        // Every third tick, entities within 10 blocks are gathered, but only non-allied living
        // ones closer than 7 blocks are ignited for 3 seconds and dealt 6 lava-source damage. The
        // mob itself is skipped.
        if (this.tickCount % 3 == 0) {
            for (Entity entity : BeyonderUtil.getEntitiesNearby(this, Entity.class, 10.0)) {
                if (entity instanceof LivingEntity livingEntity) {
                    if (entity != this && !(BeyonderUtil.areAllies(livingEntity, this)) && entity.distanceTo(this) < 7.0F) {
                        livingEntity.igniteForSeconds(3f);
                        livingEntity.hurt(BeyonderUtil.lavaSource(this, livingEntity), 6f);
                    }
                } else if (entity instanceof LOTMProjectile lotmProjectile) {
                    if (lotmProjectile.getOwner() instanceof LivingEntity owner) {
                        if (owner != this && !(BeyonderUtil.areAllies(owner, this))) {
                            lotmProjectile.lotmHurt(10);
                        }
                    }
                } else if (entity instanceof Projectile lotmProjectile) {
                    if (lotmProjectile.getOwner() instanceof LivingEntity owner) {
                        if (owner != this && !(BeyonderUtil.areAllies(owner, this))) {
                            // Only small projectiles from hostile owners are deleted. An arrow at
                            // 0.5 by 0.5 sums to 1.0 and is removed, while anything whose width
                            // plus height exceeds 1.2 passes through.
                            if (lotmProjectile.getBbWidth() + lotmProjectile.getBbHeight() <= 1.2f) {
                                lotmProjectile.discard();
                            }
                        }
                    }
                }
            }
        }


        // A new ability is chosen only with a target, a zero cooldown and no attack already
        // running. This keeps attacks from overlapping.
        if (target != null && this.getAttackCooldown() == 0 && !isAttackState(this.getCurrentAnimationState()))
            chooseAbility(target, this.distanceTo(target));

        AnimationState state = this.getCurrentAnimationState();
        if (isAttackState(state)) {
            if (onGround()) BeyonderUtil.applyParalysis(this, 2);
            // The count is advanced before the hit-tick and duration checks, so both compare
            // against this tick's value.
            int ticks = this.getActiveTicks() + 1;
            this.setActiveTicks(ticks);

            int hitTick  = hitTickFor(state);
            int duration = durationFor(state);

            if (state == AnimationState.PSYCHE_STORM || state == AnimationState.PSYCHE_STORM_WALK) {
                // Runs on every tick of both psyche states. It turns the mob toward the target
                // and, from tick 32 on, fires glyphs.
                tickPsycheStorm(target, ticks);
            }

            // Growth ticks start at 1 on the tick after the hit. With a hit at 40 and a duration
            // of 93, they run from 1 to 53, and spreadHandsOnGround acts on 4, 8, …, 52, giving 13
            // shells.
            if (state == AnimationState.HANDS_ON_GROUND && ticks > hitTick) {
                spreadHandsOnGround(ticks - hitTick);
            }

            // Since ticks rises by exactly one each tick and is compared with ==, the hit fires
            // once per attack.
            if (ticks == hitTick) onHitTick(state);

            // When an attack ends, a 40-tick cooldown (two seconds at 20 ticks per second) starts
            // before chooseAbility can run again.
            if (ticks >= duration) {
                this.setActiveTicks(0);
                this.setAttackCooldown(40);
                this.setAnimationState(target != null ? AnimationState.WALK : AnimationState.IDLE);
            }
        }

        // Right after an attack ends, this also replaces the WALK or IDLE set above with one based
        // on the actual horizontal movement.
        if (!isAttackState(this.getCurrentAnimationState()))
            updateMovementAnimation();
    }

    private void onHitTick(AnimationState state) {
        CompoundTag tag = this.getPersistentData();
        switch (state) {
            case HANDS_ON_GROUND -> {
                // nextFloat() > 0.4 gives pillars about 60 percent of the time. The other 40
                // percent spawns vines, or pillars instead when there is no target.
                if (this.getRandom().nextFloat() > 0.4f) {
                    beginFlamePillars();
                } else {
                    if (this.getTarget() != null) {
                        spawnGraspingVines(this.getTarget());
                    } else {
                        beginFlamePillars();
                    }
                }
            }
            case LUCK_MANIPULATION -> {
                BeyonderUtil.applyMobEffect(this, MobEffects.MOVEMENT_SPEED, 100, 2, false, false);
                // Below 60 percent health, the stored luckManipulationItem is always 1. Otherwise
                // the loop rerolls values from 1 to 7 until it gets anything but 2, so each of the
                // six remaining values has a one-in-six chance.
                if (this.getHealth() / this.getMaxHealth() < 0.6) {
                    tag.putInt("luckManipulationItem", 1);
                } else {
                    int luckItem;
                    do {
                        luckItem = this.getRandom().nextInt(7) + 1;
                    } while (luckItem == 2);
                    tag.putInt("luckManipulationItem", luckItem);
                }
                // The bound is inclusive, so the ability is used four times.
                for (int i = 0; i <=3; i+=1)  {
                    BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.LUCK_MANIPULATION.get());
                }
            }
            case MISFORTUNE -> {
                // Also runs four times, using the ability with no cooldown.
                for (int i = 0; i <=3; i+=1) {
                    BeyonderUtil.useAbilityAsMobNoCooldown(this, ItemInit.MISFORTUNEBESTOWAL.get());
                }
            }

        }
    }

    // A flame pillar that is telegraphed by a shrinking ring before its beam fires
    private static final class PendingFlamePillar {
        /**
         * Ground-level coordinates of the pillar, taken from the heightmap when it was queued.
         */
        final double x;
        final double y;
        final double z;
        /**
         * A unit vector leaning 25 to 60 degrees from vertical, used as the beam's fixed
         * direction.
         */
        final Vec3 direction;
        /**
         * Counts down once per tick while the ring is shown. The beam fires on the first tick it
         * is found at zero.
         */
        int ticksRemaining;

        PendingFlamePillar(double x, double y, double z, Vec3 direction, int ticksRemaining) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.direction = direction;
            this.ticksRemaining = ticksRemaining;
        }
    }

    /**
     * The pillar count is max(1, attack × 1.5), truncated. An attack value of 8 gives 12 pillars,
     * and 16 (doubled when the target is within 10 blocks) gives 24.
     */
    private void beginFlamePillars() {
        if (!(this.level() instanceof ServerLevel server)) return;

        int pillarCount = (int) Math.max(1, this.getAttackAttribute() * 1.5);
        RandomSource random = this.getRandom();
        LivingEntity target = this.getTarget();
        // When the target is more than 20 blocks away, pillars are scattered within 20 blocks of
        // the target. Otherwise they are scattered within 40 blocks of the mob. Without a target
        // they always center on the mob.
        boolean desperate = target != null && target.distanceTo(this) > 20.0f;
        double centerX = desperate ? target.getX() : this.getX();
        double centerZ = desperate ? target.getZ() : this.getZ();
        double ringRadius = desperate ? 20.0 : 40.0;

        for (int p = 0; p < pillarCount; p++) {
            double scatterAngle = random.nextDouble() * Math.PI * 2.0;
            // Taking the square root of a uniform value spreads points evenly over the disc's area
            // instead of clustering them near the center.
            double scatterDist = Math.sqrt(random.nextDouble()) * ringRadius;
            double spawnX = centerX + Math.cos(scatterAngle) * scatterDist;
            double spawnZ = centerZ + Math.sin(scatterAngle) * scatterDist;
            double spawnY = server.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    Mth.floor(spawnX), Mth.floor(spawnZ)
            );

            double heading = random.nextDouble() * Math.PI * 2.0;
            // The horizontal part is sin(lean) and the vertical part is cos(lean), so the vector
            // has length 1. For example, a 30-degree lean gives a horizontal length of 0.5 and a y
            // of about 0.866.
            double leanFromVertical = Math.toRadians(25.0 + random.nextDouble() * 35.0);
            double horizontal = Math.sin(leanFromVertical);
            Vec3 direction = new Vec3(
                    Math.cos(heading) * horizontal,
                    Math.cos(leanFromVertical),
                    Math.sin(heading) * horizontal
            );

            pendingFlamePillars.add(new PendingFlamePillar(
                    spawnX, spawnY, spawnZ, direction, FLAME_PILLAR_TELEGRAPH_TICKS
            ));
        }
    }

    private void tickFlamePillars() {
        if (pendingFlamePillars.isEmpty()) return;
        // Pillars are only queued on a ServerLevel, so this check just provides the cast.
        if (!(this.level() instanceof ServerLevel server)) return;

        Iterator<PendingFlamePillar> it = pendingFlamePillars.iterator();
        while (it.hasNext()) {
            PendingFlamePillar p = it.next();
            if (p.ticksRemaining > 0) {
                float progress = (float) (FLAME_PILLAR_TELEGRAPH_TICKS - p.ticksRemaining)
                        / (float) FLAME_PILLAR_TELEGRAPH_TICKS;
                // The ring shrinks from 1.8 blocks when the pillar is first shown (progress 0) to
                // 0.4 on its last telegraph tick (progress 14/15).
                double ringRadius = 1.5 * (1.0 - progress) + 0.3;
                int points = 14;
                for (int i = 0; i < points; i++) {
                    double a = 2.0 * Math.PI * i / points;
                    double rx = p.x + Math.cos(a) * ringRadius;
                    double rz = p.z + Math.sin(a) * ringRadius;
                    // With a count of zero, the server sends a single particle and treats the
                    // offset arguments, scaled by speed, as its motion instead of as a spread.
                    server.sendParticles(
                            ParticleTypes.FLAME,
                            rx, p.y + 0.1, rz, 0, 0.0, 0.02, 0.0, 0.01
                    );
                }
                p.ticksRemaining--;
            } else {
                spawnFlamePillarBeam(p);
                // Removal goes through the iterator so the list is not modified behind the loop.
                it.remove();
            }
        }
    }

    private void spawnFlamePillarBeam(PendingFlamePillar p) {
        // The beam is owned by the mob but flagged as having no living owner, uses lava, sets
        // fires without breaking blocks, and reaches 40 blocks. Its damage is the current attack
        // attribute plus 10, so it is higher while the target is close.
        DragonBreathEntity beam = new DragonBreathEntity(
                EntityInit.DRAGON_BREATH_ENTITY.get(), this.level());
        beam.setOwner(this);
        beam.setIsLivingOwner(false);
        beam.setLava(true);
        beam.setBeamTexture(DragonBreathEntity.BeamTexture.ORANGE);
        beam.setRange(40);
        beam.setSize(2);
        beam.setCharge(0);
        beam.setDuration(80);
        beam.setCausesFire(true);
        beam.setDestroyBlocks(false);
        beam.setIsDragonbreath(false);
        beam.setDamage(this.getAttackAttribute() + 10);
        // Placed half a block above the surface point, then locked to the pillar's precomputed
        // direction instead of aiming at anything.
        beam.teleportTo(p.x, p.y + 0.5, p.z);
        beam.setFixedDirection(p.direction);
        this.level().addFreshEntity(beam);
    }

    private void spawnGraspingVines(LivingEntity target) {
        if (this.level() instanceof ServerLevel server) {
            RandomSource random = this.getRandom();
            double startAngle = random.nextDouble() * Math.PI * 2.0;
            for (int i = 0; i < 3; i++) {
                // The constant is 2π/3, so the three vines stand 120 degrees apart on a 20-block
                // circle around the target, starting at a random angle.
                double angle = startAngle + 2.0943951023931953D * i;
                int bx = Mth.floor(target.getX() + Math.cos(angle) * 20.0);
                int bz = Mth.floor(target.getZ() + Math.sin(angle) * 20.0);
                int by = server.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                // The vine base is centered in the block column, on top of the highest
                // motion-blocking non-leaf block.
                Vec3 base = new Vec3(bx + 0.5, by, bz + 0.5);
                VineEntity vine = new VineEntity(server, this, target, base);
                vine.setMaxTickcount(140);
                server.addFreshEntity(vine);
            }
        }
    }

    /**
     * Only every fourth growth tick does anything. The radius is (growthTicks / 4) × 3, so growth
     * 4 gives 3, 8 gives 6, and 52 gives 39.
     */
    private void spreadHandsOnGround(int growthTicks) {
        if (growthTicks % 4 != 0) return;
        if (!(this.level() instanceof ServerLevel server)) return;

        // Expanding spherical shell that strips plant blocks
        int radius  = (growthTicks / 4) * 3;
        int outerSq = radius * radius;
        // A position is in the shell when its squared distance is at most radius² and more than
        // (radius − 1)². At radius 3, that means squared distances from 5 to 9.
        int innerSq = (radius - 1) * (radius - 1);
        BlockPos center = this.blockPosition();

        int healed = 0;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int distSq = dx * dx + dy * dy + dz * dz;
                    if (distSq <= outerSq && distSq > innerSq) {
                        BlockPos pos = center.offset(dx, dy, dz);
                        BlockState state = server.getBlockState(pos);
                        if (state.is(BlockTags.LEAVES)) {
                            BeyonderUtil.setAsBlock(this, pos, Blocks.AIR);
                            // Each removed leaf, log or grass block has a 2 percent chance to add
                            // one point of healing. The total per shell is capped at 100 health.
                            if (Math.random() < 0.02) healed++;
                        }
                        else if (state.is(BlockTags.LOGS)) {
                            BeyonderUtil.setAsBlock(this, pos, Blocks.AIR);
                            if (Math.random() < 0.02) healed++;
                        }
                        else if (state.is(Blocks.GRASS_BLOCK)) {
                            // Grass is turned into dirt instead of being removed, unlike leaves
                            // and logs.
                            BeyonderUtil.setAsBlock(this, pos, Blocks.DIRT);
                            if (Math.random() < 0.02) healed++;
                        }
                    }
                }
            }
        }

        if (healed > 0) {
            this.heal(Math.min(100, healed));
        }
    }

    @Override
    public boolean fireImmune() {
        return true;
    }

    /**
     * The mob turns toward the target by at most 2 degrees of yaw and pitch per tick. The new
     * angles are copied into the previous-tick, body and head rotation fields so all of them
     * agree.
     */
    private void tickPsycheStorm(LivingEntity target, int ticks) {
        if (target != null) {
            float turnSpeed = 2.0F;
            double dx = target.getX() - this.getX();
            double dy = target.getEyeY() - this.getEyeY();
            double dz = target.getZ() - this.getZ();
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // Subtracting 90 degrees converts atan2 to Minecraft yaw, where 0 faces +Z: a target
            // straight along +Z gives atan2(1, 0) = 90, minus 90, which is 0. Pitch is negated
            // because negative pitch looks up.
            float desiredYaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
            float desiredPitch = (float) -Math.toDegrees(Math.atan2(dy, horiz));
            float newYaw = lerpAngle(this.getYRot(), desiredYaw, turnSpeed);
            float newPitch = lerpAngle(this.getXRot(), desiredPitch, turnSpeed);
            this.setYRot(newYaw);
            this.setXRot(newPitch);
            this.yRotO = newYaw;
            this.xRotO = newPitch;
            this.yBodyRot = newYaw;
            this.yBodyRotO = newYaw;
            this.yHeadRot = newYaw;
            this.yHeadRotO = newYaw;
        }

        // Glyphs start at active tick 32. Psyche Storm (duration 67) fires on ticks 32 to 67,
        // which is 72 glyphs, and the walking variant (duration 80) fires 98. Each glyph deals 75
        // percent of the ability's damage.
        if (ticks >= 32 && this.level() instanceof ServerLevel server) {
            Vec3 origin = this.getEyePosition();
            Vec3 dir = this.getLookAngle();
            float damage = BeyonderUtil.getDamage(this, ItemInit.PSYCHESTORM.get());
            spawnPsycheGlyphs(server, origin, dir, damage * 0.75f);
        }
    }


    private void spawnPsycheGlyphs(ServerLevel server, Vec3 origin, Vec3 dir, float damage) {
        RandomSource random = this.getRandom();
        // The cross product needs a reference vector that is not parallel to dir. When the look is
        // almost straight up or down, the x axis is used instead of the y axis.
        Vec3 ref = Math.abs(dir.y) > 0.99 ? new Vec3(1.0, 0.0, 0.0) : new Vec3(0.0, 1.0, 0.0);
        Vec3 u = dir.cross(ref).normalize();
        // dir and u are unit vectors and perpendicular to each other, so v is also a unit vector
        // and u, v span the plane across the aim.
        Vec3 v = dir.cross(u);
        double spreadTan = Math.tan(Math.toRadians(30.0));

        for (int i = 0; i < 2; i++) {
            double coneAngle = random.nextDouble() * Math.PI * 2.0;
            // Multiplying two uniform values biases the offset toward the center. The largest
            // offset, tan 30°, keeps every ray within 30 degrees of the look direction.
            double flare = random.nextDouble() * random.nextDouble() * spreadTan;
            Vec3 ray = dir
                    .add(u.scale(Math.cos(coneAngle) * flare))
                    .add(v.scale(Math.sin(coneAngle) * flare))
                    .normalize();

            PsycheStormEntity glyph = new PsycheStormEntity(server, this);
            glyph.setGlyph(random.nextInt(26));
            glyph.setDamage(damage);
            glyph.setMaxLife(30 + random.nextInt(10));
            glyph.moveTo(origin.x, origin.y, origin.z, this.getYRot(), this.getXRot());
            // Each glyph moves 2.4 blocks per tick along its ray, uses one of 26 glyph indices,
            // and lives for 30 to 39 ticks.
            glyph.setDeltaMovement(ray.scale(2.4));
            server.addFreshEntity(glyph);
        }
    }

    private static float lerpAngle(float current, float target, float speed) {
        // The difference is wrapped into the range −180 to 180 so the mob turns the short way. For
        // example, from 170 to −170 the delta is −340, which wraps to +20, so a 2-degree step
        // gives 172. The result is not wrapped back into range.
        float delta = target - current;
        while (delta > 180.0F) delta -= 360.0F;
        while (delta < -180.0F) delta += 360.0F;
        float step = Math.signum(delta) * Math.min(Math.abs(delta), speed);
        return current + step;
    }

    private void chooseAbility(LivingEntity target, float distance) {
        RandomSource random = this.getRandom();
        // At 40 blocks or more, the misfortune chance is 1 minus the health fraction (at 25
        // percent health, 75 percent misfortune), and luck manipulation is chosen otherwise.
        if (distance >= 40.0f) {
            float healthFraction = this.getHealth() / this.getMaxHealth();
            if (random.nextFloat() < (1.0f - healthFraction)) triggerMisfortune();
            else triggerLuckManipulation();
            } else if (distance >= 25.0f) {
            // From 25 to under 40 blocks, misfortune, luck manipulation and both psyche storms
            // each get 15 percent, and hands on ground gets the remaining 40 percent.
            float r = random.nextFloat();
            if (r < 0.15f) triggerMisfortune();
            else if (r < 0.30f) triggerLuckManipulation();
            else if (r < 0.45f) triggerPsycheStorm();
            else if (r < 0.60f) triggerPsycheStormWalking();
            else triggerHandsOnGround();
            } else {
            // Under 25 blocks, the hands chance falls linearly from 1 at distance 0 to 0 at 20
            // blocks: at 5 blocks it is 0.75, leaving 0.125 for each storm. From 20 to 25 blocks
            // the two storms split 50/50.
            float handsChance = Mth.clamp((20.0f - distance) / 20.0f, 0.0f, 1.0f);
            float psycheEach = (1.0f - handsChance) / 2.0f;
            float r = random.nextFloat();
            if (r < handsChance) triggerHandsOnGround();
            else if (r < handsChance + psycheEach) triggerPsycheStorm();
            else triggerPsycheStormWalking();
            }
    }

    @Override
    public int getAttackAttribute() {
        // Within 10 blocks of the target the value doubles, which also doubles the pillar count
        // and raises the beam damage read through this method.
        int base = super.getAttackAttribute();
        LivingEntity target = this.getTarget();
        if (target != null && this.distanceTo(target) < 10.0F)
            return base * 2;
        return base;
    }

    /**
     * Each public trigger starts its attack at once and does not check the cooldown or whether
     * another attack is running.
     */
    public void triggerHandsOnGround() {
        startAttack(AnimationState.HANDS_ON_GROUND);
    }

    public void triggerLuckManipulation() {
        startAttack(AnimationState.LUCK_MANIPULATION);
    }

    public void triggerMisfortune() {
        startAttack(AnimationState.MISFORTUNE);
    }

    public void triggerPsycheStorm() {
        startAttack(AnimationState.PSYCHE_STORM);
    }

    public void triggerPsycheStormWalking() {
        startAttack(AnimationState.PSYCHE_STORM_WALK);
    }

    private void startAttack(AnimationState state) {
        this.setActiveTicks(1);
        this.setAnimationState(state);
    }

    /**
     * A squared horizontal speed above 0.0001 (0.01 blocks per tick) counts as walking.
     */
    private void updateMovementAnimation() {
        if (this.getDeltaMovement().horizontalDistanceSqr() > 0.0001)
            this.setAnimationState(AnimationState.WALK);
        else
            this.setAnimationState(AnimationState.IDLE);
    }

    /**
     * Each accessor goes through entityData, so a value set on the server reaches the client
     * through entity data sync.
     */
    public int getActiveTicks() { return this.entityData.get(ACTIVE_TICKS); }
    public void setActiveTicks(int v) { this.entityData.set(ACTIVE_TICKS, v); }

    public int getAttackCooldown() { return this.entityData.get(ATTACK_COOLDOWN); }
    public void setAttackCooldown(int v) { this.entityData.set(ATTACK_COOLDOWN, v); }

    public AnimationState getCurrentAnimationState() {
        return AnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(AnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    /**
     * True while one of the five attack states is running.
     */
    public boolean isActing() {
        return isAttackState(this.getCurrentAnimationState());
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("ActiveTicks", this.getActiveTicks());
        compound.putInt("AttackCooldown", this.getAttackCooldown());
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setActiveTicks(compound.getInt("ActiveTicks"));
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        this.setAnimationState(AnimationState.fromId(compound.getInt("AnimationState")));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A transition length of 0 switches clips instantly whenever the predicate returns a
        // different animation.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    private <T extends GeoAnimatable> PlayState predicate(
            software.bernie.geckolib.animation.AnimationState<T> state) {

        // The state comes from synced data, so on the client this reflects what the server last
        // set. The attack clips play once at 0.75 speed, while walk and idle loop at normal speed.
        AnimationState current = this.getCurrentAnimationState();

        switch (current) {
            case WALK -> {
                state.getController().setAnimationSpeed(1.0D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("walk", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
            case HANDS_ON_GROUND -> {
                state.getController().setAnimationSpeed(0.75D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("handsonground",
                                Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case LUCK_MANIPULATION -> {
                state.getController().setAnimationSpeed(0.75D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("luckManipulation",
                                Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case MISFORTUNE -> {
                state.getController().setAnimationSpeed(0.75D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("misfortune",
                                Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case PSYCHE_STORM -> {
                state.getController().setAnimationSpeed(0.75D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("psychestorm",
                                Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
            case PSYCHE_STORM_WALK -> {
                state.getController().setAnimationSpeed(0.75D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("psychestormWalking",
                                Animation.LoopType.PLAY_ONCE));
                return PlayState.CONTINUE;
            }
                    // Reached only by IDLE, since every other state has its own case.
                    default -> {
                state.getController().setAnimationSpeed(1.0D);
                state.getController()
                        .setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
                return PlayState.CONTINUE;
            }
        }
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return null;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }




    /**
     * A natural spawn needs all of the following: the overworld, a biome whose path does not
     * contain "lava", two free air blocks, a height no more than one block below the surface, fire
     * nearby, and no other treant within 100 blocks.
     */
    public static boolean checkFlameTreantSpawnRules(
            EntityType<? extends FlameTreantMob> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random) {

        if (level.getLevel().dimension() != Level.OVERWORLD) return false;

        Optional<ResourceKey<Biome>> biomeKey = level.getBiome(pos).unwrapKey();
        if (biomeKey.isPresent()) {
            String path = biomeKey.get().location().getPath();
            if (path.contains("lava")) return false;
        }

        if (!level.getBlockState(pos).isAir() || !level.getBlockState(pos.above()).isAir()) return false;

        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
        // With a surface height of 70, spawning is allowed at Y 69 or higher.
        if (pos.getY() < surfaceY - 1) return false;

        if (!hasFireNearby(level, pos, 12)) return false;

        // Inflating a one-block box by 100 searches a 201-block-wide cube centered on the spawn
        // position.
        boolean nearby = !level.getLevel()
                .getEntitiesOfClass(FlameTreantMob.class, new AABB(pos).inflate(100.0))
                .isEmpty();
        if (nearby) return false;

        return true;
    }

    /**
     * Scans up to 25 × 9 × 25 = 5625 blocks for the radius of 12 used above, covering only 4
     * blocks up and down, and returns at the first fire-tagged or burning block.
     */
    private static boolean hasFireNearby(ServerLevelAccessor level, BlockPos center, int radius) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -4; dy <= 4; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    cursor.set(center.getX() + dx, center.getY() + dy, center.getZ() + dz);
                    BlockState state = level.getBlockState(cursor);
                    if (state.is(BlockTags.FIRE)) return true;
                    if (state.isBurning(level, cursor)) return true;
                }
            }
        }
        return false;
    }
}
