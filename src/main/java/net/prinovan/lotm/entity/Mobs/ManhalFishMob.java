/*
 * Defines a river fish mob whose combat, fleeing, fading and drying out are all driven from its
 * server-side tick. Spawning is gated by checkSpawnConditions (height, overworld, non-flat
 * generator, water, a random roll, river biome) and by checkSpawnObstruction. Each server tick
 * counts down the attack cooldown and the strike timer, lands the hit partway through a strike,
 * flees below half health, adjusts visibility and tracks time out of water. All of this state
 * lives in synced entity data, so the client-side GeckoLib predicate can pick the swim or attack
 * animation from ANIMATION_STATE. Four of these values are also written to and read back from NBT.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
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

public class ManhalFishMob extends LOTMob implements GeoEntity {
    /**
     * Synced so clients see server state: ANIMATION_STATE holds a FishAnimationState id for the
     * animation predicate, ATTACK_COOLDOWN and ATTACK_TICKS are tick countdowns, TIME_OUT_OF_WATER
     * counts ticks spent dry, and VISIBILITY is held between 0.15 and 1.0 after each server tick.
     */
    private static final EntityDataAccessor<Integer> ANIMATION_STATE = SynchedEntityData.defineId(ManhalFishMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> ATTACK_COOLDOWN = SynchedEntityData.defineId(ManhalFishMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> TIME_OUT_OF_WATER = SynchedEntityData.defineId(ManhalFishMob.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> VISIBILITY = SynchedEntityData.defineId(ManhalFishMob.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Integer> ATTACK_TICKS = SynchedEntityData.defineId(ManhalFishMob.class, EntityDataSerializers.INT);


    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * A strike lasts 13 ticks, and damage lands when the countdown reaches 6, which is the seventh
     * tick after triggerAttack.
     */
    private static final int ATTACK_DURATION = 13;
    private static final int ATTACK_HIT_TICK = 6;
    private static final float ROTATION_RETURN_SPEED = 0.02f;
    
    public ManhalFishMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
        this.moveControl = new SmoothSwimmingMoveControl(this, 85, 10, 0.02F, 0.1F, true);
        this.lookControl = new SmoothSwimmingLookControl(this, 10);
        // A zero malus means water cells cost nothing extra when pathing.
        this.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 25.0D)
                .add(Attributes.ATTACK_DAMAGE, 4.0f)
                .add(Attributes.ATTACK_SPEED, 2D)
                .add(Attributes.MOVEMENT_SPEED, 0.2f)
                .add(Attributes.FOLLOW_RANGE, 100D)
                .add(NeoForgeMod.SWIM_SPEED, 1.3D)
                .build();
    }

    /**
     * The checks run cheapest first: above y 63, outside the overworld, on a flat generator, or
     * with no water at pos or just below it, spawning fails before the random roll and the biome
     * lookup; only river-tagged biomes pass at the end.
     */
    public static boolean checkSpawnConditions(
            EntityType<ManhalFishMob> entityType,
            ServerLevelAccessor level,
            MobSpawnType spawnType,
            BlockPos pos,
            RandomSource random
    ) {
        // Only spawn at or below sea level
        if (pos.getY() > 63) return false;

        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) return false;

        // Ensure mob is placed in water or water top block
        boolean waterHereOrBelow =
                level.getFluidState(pos).is(FluidTags.WATER) ||
                        level.getFluidState(pos.below()).is(FluidTags.WATER);

        if (!waterHereOrBelow) return false;

        // Rare spawn
        if (Math.random() > 0.25) return false;

        Holder<Biome> biome = level.getBiome(pos);
        return biome.is(BiomeTags.IS_RIVER);
    }


    /**
     * Stricter than checkSpawnConditions: the mob's own block must be water, water just below is
     * not enough, and its bounding box must have no collisions.
     */
    public boolean checkSpawnObstruction(LevelReader level) {
        BlockPos pos = this.blockPosition();

        // Must be inside a water block
        if (!level.getFluidState(pos).is(FluidTags.WATER)) {
            return false;
        }
        AABB spawnBox = this.getBoundingBox();

        return level.noCollision(this, spawnBox);

    }

    @NotNull
    @Override
    protected PathNavigation createNavigation(@NotNull Level pLevel) {
        return new WaterBoundPathNavigation(this, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder){
        // Parent data is defined first; these defaults mean a new fish starts swimming and fully
        // visible, with no cooldown and no strike in progress.
        super.defineSynchedData(builder);
        builder.define(ATTACK_COOLDOWN, 0);
        builder.define(ANIMATION_STATE, FishAnimationState.SWIM.getId());
        builder.define(TIME_OUT_OF_WATER, 0);
        builder.define(ATTACK_TICKS, 0);
        builder.define(VISIBILITY, 1.0f);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.SPECTATOR.get();
    }

    @Override
    public int getCurrentSequence() {
        return 9;
    }

    @Override
    public boolean shouldUseAbilities() {
        return false;
    }

    @Override
    protected void registerGoals() {
        // TryFindWaterGoal has top priority, so a beached fish heads for water before wandering;
        // targeting retaliates against attackers first, then picks the nearest visible player.
        goalSelector.addGoal(0, new TryFindWaterGoal(this));
        goalSelector.addGoal(5, new RandomSwimmingGoal(this, 0.3, 200));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }



    /**
     * Returns false so generic melee hits do nothing; this class applies its damage through the
     * timed strike in tick.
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
    public Item getCustomDrop() {
        return ItemInit.MANHAL_FISH_EYE.get();
    }

    /**
     * Runs the inherited death drops, then spawns one extra getCustomDrop item on every death.
     */
    @Override
    protected void dropCustomDeathLoot(ServerLevel serverLevel, @NotNull DamageSource source, boolean recentlyHit) {
        int looting = 0;
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity livingAttacker) {
            looting = EnchantmentInit.getLevel(livingAttacker.getMainHandItem(), Enchantments.LOOTING);
        }
        super.dropCustomDeathLoot(serverLevel, source, recentlyHit);
        this.spawnAtLocation(getCustomDrop());
    }


    /**
     * Starts a strike: it sets the 13-tick countdown and the ATTACK animation, then lunges along
     * the look direction at 0.5 blocks per tick; hurtMarked makes the server send the new velocity
     * to clients.
     */
    public void triggerAttack() {
            setAttackTicks(ATTACK_DURATION);
            setAnimationState(FishAnimationState.ATTACK);

            Vec3 strike = this.getLookAngle().scale(0.5D);
            this.setDeltaMovement(strike);
            this.hurtMarked = true;
    }

    public int getAttackTicks() {
        return this.entityData.get(ATTACK_TICKS);
    }

    public void setAttackTicks(int ticks) {
        this.entityData.set(ATTACK_TICKS, ticks);
    }

    @Override
    public void tick() {
        // super.tick runs on both sides; everything after this is server-only, and the synced
        // setters carry the results to the client.
        super.tick();

        if (level().isClientSide()) return;

        LivingEntity target = this.getTarget();
        // The cooldown drops by one per tick and stops at 0.
        if (this.getAttackCooldown() >= 1) {
            this.setAttackCooldown(this.getAttackCooldown() - 1);
        }
        int attackTicks = this.getAttackTicks();
        if (attackTicks > 0) {
            attackTicks--;
            this.setAttackTicks(attackTicks);

            // The hit lands once, when the countdown reaches 6, and only if the target is within
            // 3.5 blocks at that moment; a target that moves out between the trigger (4 blocks)
            // and the hit takes no damage.
            if (attackTicks == ATTACK_HIT_TICK && target != null && this.distanceTo(target) <= 3.5D) {
                    target.hurt(this.damageSources().mobAttack(this), 6.0f);
            }
            // When the strike ends, the animation returns to SWIM and a 20-tick cooldown begins,
            // so strike triggers are at least 33 ticks apart.
            if (attackTicks == 0) {
                this.setAnimationState(FishAnimationState.SWIM);
                this.setAttackCooldown(20);
            }
        }
        if (target != null) {
            double dist = this.distanceTo(target);
            // Below half health (under 12.5 of 25) the fish flees instead of fighting.
            if (this.getHealth() < this.getMaxHealth() / 2.0f) {
                if (this.isInWater()) {
                    Vec3 away = this.position().subtract(target.position());
                    // The flee direction points away from the target, with its vertical part
                    // capped at 0, so the fish is pushed sideways or down but never up. For
                    // example, a target 2 blocks below gives away.y 2, which is capped to 0. The
                    // result is normalized and scaled to 0.8 blocks per tick.
                    away = new Vec3(away.x, Math.min(away.y, 0), away.z).normalize();
                    this.setDeltaMovement(away.scale(0.8));
                    this.hurtMarked = true;
                }
                // Navigation is stopped whether or not the fish is in water, so no path is
                // followed while fleeing.
                this.getNavigation().stop();
            } else if (this.getAttackTicks() == 0 && this.getAttackCooldown() == 0 && dist <= 4.0) {
                this.triggerAttack();
            }
        }
        float visibility = this.getVisibility();

        // These flags are read after the attack logic, so a strike triggered this tick already
        // counts as attacking.
        boolean fleeing = target != null && this.getHealth() < this.getMaxHealth() / 2.0f;
        boolean idle = target == null;
        boolean attacking = this.getAttackTicks() > 0;

        if (fleeing || idle) {
            // Fading speeds up as visibility drops: from 1.0 the first step takes 0.08 (to 0.92),
            // and the next takes 0.08 + 0.08 × 0.05 = 0.084 (to 0.836). A running strike adds 0.12
            // per tick. A fish that has a target, is not fleeing and is not striking keeps its
            // current value.
            visibility -= 0.08f + (1.0f - visibility) * 0.05f;
        }
        if (attacking) {
            visibility += 0.12f;
        }

        // The clamp keeps visibility within 0.15 to 1.0, so the fish never fully vanishes.
        visibility = Mth.clamp(visibility, 0.15f, 1.0f);
        this.setVisibility(visibility);

        if (this.isInWater() || this.isInWaterOrBubble()) {
            this.setTimeOutOfWater(0);
        } else {
            this.setTimeOutOfWater(this.getTimeOutOfWater() + 1);
            // After 100 dry ticks, 2 dry-out damage is applied whenever tickCount is a multiple of
            // 20, which is once per second.
            if (this.getTimeOutOfWater() > 100 && tickCount % 20 == 0) {
                this.hurt(this.damageSources().dryOut(), 2.0f);
            }
        }
    }


    public int getAttackCooldown() {
        return this.entityData.get(ATTACK_COOLDOWN);
    }

    public void setAttackCooldown(int attackCooldown) {
        this.entityData.set(ATTACK_COOLDOWN, attackCooldown);
    }

    public FishAnimationState getCurrentAnimationState() {
        return FishAnimationState.fromId(this.entityData.get(ANIMATION_STATE));
    }

    public void setAnimationState(FishAnimationState state) {
        this.entityData.set(ANIMATION_STATE, state.getId());
    }

    public int getTimeOutOfWater() {
        return this.entityData.get(TIME_OUT_OF_WATER);
    }

    public void setTimeOutOfWater(int time) {
        this.entityData.set(TIME_OUT_OF_WATER, time);
    }

    public float getVisibility() {
        return this.entityData.get(VISIBILITY);
    }

    public void setVisibility(float visibility) {
        this.entityData.set(VISIBILITY, visibility);
    }

    /**
     * Writes the cooldown, animation id, dry time and visibility; readAdditionalSaveData restores
     * the same four keys.
     */
    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        compound.putInt("AttackCooldown", this.getAttackCooldown());
        compound.putInt("AnimationState", this.getCurrentAnimationState().getId());
        compound.putInt("TimeOutOfWater", this.getTimeOutOfWater());
        compound.putFloat("Visibility", this.getVisibility());
    }

    /**
     * Missing keys read as 0. That gives SWIM and no cooldown, plus a visibility of 0 that the
     * next server tick clamps up to 0.15.
     */
    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        this.setAttackCooldown(compound.getInt("AttackCooldown"));
        this.setTimeOutOfWater(compound.getInt("TimeOutOfWater"));
        this.setVisibility(compound.getFloat("Visibility"));
        this.setAnimationState(FishAnimationState.fromId(compound.getInt("AnimationState")));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // A transition length of 0 means the controller switches clips immediately when predicate
        // changes them.
        controllerRegistrar.add(new AnimationController<>(this, "controller", 0, this::predicate));
    }

    /**
     * Picks the clip from the synced state: ATTACK plays "attack" once, and any other state loops
     * "swim". It always returns CONTINUE, so the controller never stops.
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> state) {
        FishAnimationState current = this.getCurrentAnimationState();
        
        switch (current) {
            case ATTACK:
                state.getController().setAnimation(RawAnimation.begin().then("attack", Animation.LoopType.PLAY_ONCE));
                break;
            case SWIM:
            default:
                state.getController().setAnimation(RawAnimation.begin().then("swim", Animation.LoopType.LOOP));
                break;
        }
        return PlayState.CONTINUE;
    }

    @Override
    public @Nullable LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        return new ManhalFishMob(EntityInit.MANHAL_FISH.get(), serverLevel);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * These ids are what travel through synced data and NBT, so each must stay unique and
     * unchanged.
     */
    public enum FishAnimationState {
        SWIM(0),
        ATTACK(1);

        private final int id;

        FishAnimationState(int id) {
            this.id = id;
        }

        /**
         * Searches the values in order; an unknown id falls back to SWIM instead of failing.
         */
        public static FishAnimationState fromId(int id) {
            for (FishAnimationState s : FishAnimationState.values()) {
                if (s.id == id) return s;
            }
            return SWIM;
        }

        public int getId() {
            return id;
        }
    }
}
