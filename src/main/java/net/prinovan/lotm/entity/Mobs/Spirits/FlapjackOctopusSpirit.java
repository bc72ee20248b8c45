/*
 * A spirit mob that drifts toward the nearest player, darts away for a while after being hurt,
 * trades fish for water buffs, and is held no higher than ten blocks above the surface. A
 * successful hit on the server sets isFleeing and fleeTicks. The priority-1 flee goal reads and
 * counts down that shared state, and the priority-2 seek goal refuses to run while isFleeing is
 * set. After the superclass tick, each server tick clamps the height. Natural spawning is limited
 * to ocean biomes in non-flat overworlds, needs water at or under the spawn block, and passes an
 * 8% random gate.
 */
package net.prinovan.lotm.entity.Mobs.Spirits;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.phys.Vec3;
import net.prinovan.lotm.beyonder.api.BeyonderClass;
import net.prinovan.lotm.capabilities.spirit_data.SpiritDefinitionInit;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMSpirit;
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

public class FlapjackOctopusSpirit extends LOTMSpirit implements GeoEntity {

    private AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    /**
     * Shared between hurt and both goals: only hurt sets fleeing on, and the flee goal counts it
     * down and clears it.
     */
    private boolean isFleeing = false;
    private int fleeTicks = 0;
    /**
     * Three seconds at 20 ticks per second. The flee goal decrements before it checks, so a full
     * flee pushes the octopus on 59 ticks (counts 59 down to 1) and ends on the tick the count
     * reaches 0.
     */
    private static final int FLEE_DURATION = 60;

    public FlapjackOctopusSpirit(EntityType<? extends LOTMob> pEntityType, Level pLevel) {
        super(pEntityType, pLevel, SpiritDefinitionInit.FLAPJACK_OCTOPUS_SPIRIT);
    }

    /**
     * Both goals set velocity directly from getFlySpeed, so this low movement speed does not
     * govern how fast they move the octopus.
     */
    public static AttributeSupplier setAttributes() {
        return Animal.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 15)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.FOLLOW_RANGE, 35)
                .add(Attributes.ARMOR, 0)
                .add(Attributes.ARMOR_TOUGHNESS, 0)
                .add(Attributes.ATTACK_SPEED, 6)
                .add(Attributes.MOVEMENT_SPEED, 0.07f)
                .build();
    }

    @Override
    public Item getSpiritSummoningItem() {
        return Items.HEART_OF_THE_SEA;
    }

    @Override
    public int getSpiritSummoningAmount() {
        return 1;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // A lower number means a higher priority. Both goals claim the MOVE flag, so an armed flee
        // can take over from a running seek.
        this.goalSelector.addGoal(1, new FleeFromHurtGoal(this));
        this.goalSelector.addGoal(2, new FloatTowardPlayerGoal(this));
    }

    private static class FleeFromHurtGoal extends Goal {
        private final FlapjackOctopusSpirit octopus;
        private Player fleeTarget;

        public FleeFromHurtGoal(FlapjackOctopusSpirit octopus) {this.octopus = octopus;
            this.setFlags(EnumSet.of(Flag.MOVE));}

        /**
         * Runs only after hurt has armed a flee that still has ticks left.
         */
        public boolean canUse() {
            return octopus.isFleeing && octopus.fleeTicks > 0;
        }

        public boolean canContinueToUse() {
            return octopus.isFleeing && octopus.fleeTicks > 0;
        }

        public void start() {
            // Picks the nearest player within 24 blocks once per flee, which is not necessarily
            // whoever dealt the damage. If there is none, the timer still runs down but nothing is
            // pushed.
            this.fleeTarget = octopus.level().getNearestPlayer(octopus, 24.0);
        }

        public void tick() {
            // Decrementing first means the last tick of a flee only clears state and does not move
            // the octopus.
            octopus.fleeTicks--;
            if (octopus.fleeTicks <= 0) {
                octopus.isFleeing = false;
                this.fleeTarget = null;
                return;
            }
            if (this.fleeTarget == null) return;
            // Points from the player to the octopus with a speed of 2.5 times fly speed, 0.08 *
            // 2.5 = 0.2 blocks per tick.
            Vec3 away = octopus.position().subtract(this.fleeTarget.position()).normalize().scale(octopus.getFlySpeed() * 2.5);
            // The vertical part is floored at 0.05, so fleeing from a player above (negative
            // away.y) still drifts upward instead of diving.
            octopus.setDeltaMovement(away.x, Math.max(away.y, 0.05), away.z);
        }

        /**
         * Resets the shared state so an interrupted flee does not leave isFleeing set, which would
         * keep the seek goal blocked.
         */
        public void stop() {
            octopus.isFleeing = false;
            octopus.fleeTicks = 0;
            this.fleeTarget = null;
        }
    }

    private static class FloatTowardPlayerGoal extends Goal {
        private final FlapjackOctopusSpirit octopus;
        private Player target;
        private int cooldownTicks = 0;
        /**
         * Eight seconds at 20 ticks per second, but it is counted in canUse calls, not in world
         * ticks.
         */
        private static final int SEEK_INTERVAL = 160;

        public FloatTowardPlayerGoal(FlapjackOctopusSpirit octopus) {this.octopus = octopus;
            this.setFlags(EnumSet.of(Flag.MOVE));}

        public boolean canUse() {
            // A pending flee vetoes seeking even before the flee goal has started.
            if (octopus.isFleeing) return false;
            // The cooldown only shrinks while the goal is idle, one step per rejected canUse call.
            if (this.cooldownTicks > 0) {this.cooldownTicks--;
                return false;
            }
            // The 50-block search matches getSpiritHorizontalRange.
            this.target = octopus.level().getNearestPlayer(octopus, 50.0);
            return this.target != null;
        }

        public boolean canContinueToUse() {
            if (octopus.isFleeing) return false;
            if (this.target == null || !this.target.isAlive()) return false;
            // Stops once within 3 blocks, so the octopus hovers near the player instead of pushing
            // into them.
            return octopus.distanceTo(this.target) > 3.0;
        }

        /**
         * The cooldown is armed when a seek begins, so after the seek stops another needs 160
         * rejected canUse calls first.
         */
        public void start() {this.cooldownTicks = SEEK_INTERVAL;}

        public void tick() {
            if (this.target == null) return;
            // A full 3D direction at 0.08 per tick with no vertical floor, so it can sink toward a
            // player below. The tick clamp still caps it from above.
            Vec3 toward = this.target.position().subtract(octopus.position()).normalize().scale(octopus.getFlySpeed());
            octopus.setDeltaMovement(toward.x, toward.y, toward.z);
        }

        public void stop() {this.target = null;}

    }

    /**
     * Only damage that actually lands, and only on the server, arms a flee. A new hit during a
     * flee resets the timer to 60.
     */
    public boolean hurt(DamageSource source, float amount) {
        boolean result = super.hurt(source, amount);
        if (result && !this.level().isClientSide()) {this.isFleeing = true;
            this.fleeTicks = FLEE_DURATION;
        }
        return result;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack itemInHand = player.getItemInHand(hand);
        // Accepts the four vanilla fish items only.
        boolean isFish = itemInHand.is(Items.COD) || itemInHand.is(Items.SALMON) || itemInHand.is(Items.TROPICAL_FISH) || itemInHand.is(Items.PUFFERFISH);
        if (isFish) {
            if (!player.isCreative()) {
                // Runs on both sides, so the held stack shrinks locally and on the server.
                itemInHand.shrink(1);
            }
                // A one-in-three roll, made on the server only, gives 600 ticks (30 s) of
                // Dolphin's Grace at amplifier 1 and Water Breathing at amplifier 0.
                if (!this.level().isClientSide() && this.random.nextInt(3) == 0) {
                BeyonderUtil.applyMobEffect(player, MobEffects.DOLPHINS_GRACE, 600, 1, false, true);
                    BeyonderUtil.applyMobEffect(player, MobEffects.WATER_BREATHING, 600, 0, false, true);
            }
            // Reports success whether or not the roll hit, so every fish is used up.
            return InteractionResult.sidedSuccess(this.level().isClientSide());
        }
        return super.mobInteract(player, hand);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {super.defineSynchedData(builder);}

    public int getSpiritHorizontalRange() {return 50;}

    public int getSpiritMaxHeight() {return 50;}

    public float getSpiritFloatSpeed() {return 0.25f;}

    public float getFlySpeed() {return 0.08f;}

    /**
     * The minimum height is the surface Y of the current column, truncated to an int.
     */
    public int getSpiritMinHeight() {
        return (int) net.prinovan.lotm.util.BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
    }

    public void tick() {
        super.tick();
        if (!this.level().isClientSide()) {
            // Keeps the spirit at most 10 blocks above the surface. For example, surface 62 gives
            // a cap of 72, and at Y 75 it is snapped to 72 with any upward speed zeroed.
            double surfaceY = net.prinovan.lotm.util.BeyonderUtil.findSurfaceY(this, this.getX(), this.getZ(), this.level().dimension());
            double maxY = surfaceY + 10;
            if (this.getY() > maxY) {
                this.setPos(this.getX(), maxY, this.getZ());
                Vec3 movement = this.getDeltaMovement();
                if (movement.y > 0) {
                    this.setDeltaMovement(movement.x, 0, movement.z);
                }
                // Flags the entity so the changed position and motion are sent to clients.
                this.hurtMarked = true;
            }
        }
    }

    @Override
    public BeyonderClass getCurrentPathway() {return BeyonderClassInit.SAILOR.get();}

    public boolean shouldUseAbilities() {return false;}

    public int getCurrentSequence() {return 9;}

    public int getMentalStrength() {return 20;}

    @Nullable
    public LOTMob getBreedOffspring(ServerLevel serverLevel, LOTMob mate) {return null;}

    public void readAdditionalSaveData(CompoundTag compound) {super.readAdditionalSaveData(compound);}

    public void addAdditionalSaveData(@NotNull CompoundTag compound) {super.addAdditionalSaveData(compound);}

    /**
     * Picks the clip from movement alone: a looping "move" while moving, otherwise a looping
     * "idle".
     */
    private <T extends GeoAnimatable> PlayState predicate(AnimationState<T> animationState) {
        if (animationState.isMoving()) {
            animationState.getController().setAnimation(RawAnimation.begin().then("move", Animation.LoopType.LOOP));
        } else {
            animationState.getController().setAnimation(RawAnimation.begin().then("idle", Animation.LoopType.LOOP));
        }
        return PlayState.CONTINUE;
    }

    /**
     * The 5-tick transition blends between move and idle.
     */
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {controllerRegistrar.add(new AnimationController<>(this, "controller", 5, this::predicate));}

    public AnimatableInstanceCache getAnimatableInstanceCache() {return cache;}

    public static boolean checkSpawnConditions(EntityType<FlapjackOctopusSpirit> entityType, ServerLevelAccessor level,
                                               MobSpawnType spawnType, BlockPos pos,
                                               RandomSource random) {
        // Checks run from cheapest to costliest. The spawn block must be at Y 63 or above, in the
        // overworld, and not in a flat world.
        if (pos.getY() < 63) return false;
        if (level.getLevel().dimension() != Level.OVERWORLD) return false;
        if (level.getLevel().getChunkSource().getGenerator() instanceof FlatLevelSource) return false;
        // Water in the spawn block or the block below it both count.
        boolean waterBelow = level.getFluidState(pos.below()).is(FluidTags.WATER) ||
                level.getFluidState(pos).is(FluidTags.WATER);
        if (!waterBelow) return false;
        // Uses Math.random rather than the supplied random. Values at or below 0.08 pass, about
        // 8%.
        if (Math.random() > 0.08) return false;
        Holder<Biome> biome = level.getBiome(pos);
        return biome.is(BiomeTags.IS_OCEAN);
    }
}
