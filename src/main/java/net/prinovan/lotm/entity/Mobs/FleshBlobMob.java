/*
 * Defines a hostile flesh blob that wanders, targets players and anything that hurts it, and deals
 * damage by proximity rather than through an attack goal. On the server, tick first removes the
 * blob once its synced lifetime is reached. It then bleeds and hurts a nearby target every 8
 * ticks, and only afterwards runs the inherited tick. The lifetime lives in synced entity data, so
 * setMaxLife, saving and loading all share one value, and a single looping GeckoLib clip plays in
 * every state.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;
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

public class FleshBlobMob extends LOTMob implements GeoEntity {
    /**
     * One GeckoLib cache per blob instance, handed out by getAnimatableInstanceCache.
     */
    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);
    /**
     * Lifetime in ticks, counted against tickCount; 0 means the blob never expires on its own. It
     * is synced and written to save data, so a reloaded blob keeps its limit.
     */
    private static final EntityDataAccessor<Integer> MAX_LIFE = SynchedEntityData.defineId(FleshBlobMob.class, EntityDataSerializers.INT);

    public FleshBlobMob(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registered after super so the parent's synced fields come first; the default of 0 leaves
        // a blob created without setMaxLife with no time limit.
        builder.define(MAX_LIFE, 0);
    }

    @Override
    public BeyonderClass getCurrentPathway() {
        return BeyonderClassInit.SECRETSSUPPLICANT.get();
    }

    @Override
    public int getCurrentSequence() {
        return 7;
    }

    @Override
    public int getMentalStrength() {
        return 1000000000;
    }

    @Override
    public boolean shouldUseAbilities() {
        // Its damage in this class comes only from the proximity check in tick.
        return false;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win when goals conflict, so floating (1) beats looking around (2) and
        // strolling (4).
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(4, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(2, new RandomLookAroundGoal(this));
        // Retaliation ranks ahead of hunting players; the false flag lets the player goal pick a
        // target it cannot see.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, Player.class, false));
    }

    public void setMaxLife(int maxLife) {
        this.entityData.set(MAX_LIFE, maxLife);
    }

    public int getMaxLife() {
        return this.entityData.get(MAX_LIFE);
    }

    @Override
    public void tick() {
        // Lifetime and damage are decided only on the server side.
        if (!level().isClientSide()) {
            if (this.entityData.get(MAX_LIFE) != 0) {
                // With MaxLife 200, the blob is discarded on the tick its tickCount reaches 200.
                if (this.tickCount >= this.entityData.get(MAX_LIFE)) {
                    this.discard();
                }
            }
            if (getTarget() != null) {
                // Every 8th tick, a target no more than 3 blocks away gets bleeding (40, 2) and 8
                // × scaleSize damage. For example, scaleSize 1.5 gives 12 damage, landing 2.5
                // times per second at 20 ticks per second.
                if (this.tickCount % 8 == 0) {
                    if (this.distanceTo(getTarget()) <= 3) {
                        BeyonderUtil.applyBleeding(getTarget(), 40, 2);
                        getTarget().hurt(BeyonderUtil.genericSource(this, getTarget()), (float) (8 * this.scaleSize()));
                    }
                }
            }
        }
        // The inherited tick runs last, after the lifetime and damage checks.
        super.tick();
    }

    @Override
    public void addAdditionalSaveData(@NotNull CompoundTag compound) {
        super.addAdditionalSaveData(compound);
        // The key must match the one read in readAdditionalSaveData.
        compound.putInt("MaxLife", this.entityData.get(MAX_LIFE));
    }

    @Override
    public void readAdditionalSaveData(@NotNull CompoundTag compound) {
        super.readAdditionalSaveData(compound);
        // A tag without MaxLife reads as 0, so such a blob has no time limit.
        this.entityData.set(MAX_LIFE, compound.getInt("MaxLife"));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        controllerRegistrar.add(new AnimationController(this, "controller", 0, this::predicate));
    }

    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        // Always loops the one clip named animation; the blob has no other animation states.
        animationState.getController().setAnimation(RawAnimation.begin().then("animation", Animation.LoopType.LOOP));
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob ageableMob) {
        // Blobs produce no offspring.
        return null;
    }


    public static AttributeSupplier setAttributes() {
        // Base stats: 160 health, 12 attack damage, attack speed 3 and movement speed 0.35.
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 160)
                .add(Attributes.ATTACK_DAMAGE, 12)
                .add(Attributes.ATTACK_SPEED, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.35F).build();
    }

    public static boolean checkOtherSpawnRules(EntityType<? extends Animal> pAnimal, LevelAccessor pLevel, MobSpawnType pSpawnType, BlockPos pPos, RandomSource pRandom) {
        // Allows a spawn only where the block under the position is not air.
        return !pLevel.getBlockState(pPos.below()).isAir();
    }
}
