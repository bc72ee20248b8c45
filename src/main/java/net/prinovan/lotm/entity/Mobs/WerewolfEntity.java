/*
 * Defines a melee monster that is fixed at creation to the Prisoner pathway at sequence 7, with
 * GeckoLib animations. Its AI splits into two selectors: movement goals decide what it does each
 * tick, and target goals decide whom the melee goal chases. setAttributes is static and returns
 * the built supplier of base stats. getBreedOffspring returns null, so it never yields a child.
 */
package net.prinovan.lotm.entity.Mobs;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.prinovan.lotm.entity.Mobs.MobTypes.LOTMob;
import net.prinovan.lotm.init.BeyonderClassInit;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.Animation;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * A werewolf, the Prisoner pathway's sequence 7 beast (and the form Werewolf Transformation
 * takes): it hunts players and whoever hurts it, fighting tooth and claw.
 */
public class WerewolfEntity extends LOTMob implements GeoEntity {
    /**
     * Holds this instance's GeckoLib animation state; getAnimatableInstanceCache hands this same
     * object back on every call.
     */
    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public WerewolfEntity(EntityType<? extends LOTMob> type, Level level) {
        super(type, level);
        // Set after the superclass constructor, so every werewolf has these values no matter how
        // it is spawned.
        setPathway(BeyonderClassInit.PRISONER.get());
        setSequence(7);
    }

    @Override
    protected void registerGoals() {
        // A lower number means higher priority. Floating at 1 outranks the attack at 2, so it
        // stays afloat in water even mid-chase; strolling and looking around fill idle time.
        this.goalSelector.addGoal(1, new FloatGoal(this));
        // The 1.2 multiplies movement speed while chasing (0.33 × 1.2 ≈ 0.40), and true keeps it
        // pursuing even when it loses sight of the target.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Striking back at an attacker (priority 1) wins over seeking the nearest player (2); the
        // true argument there requires line of sight to pick a player.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    public static AttributeSupplier setAttributes() {
        // Base stats: 80 health, 10 attack damage, 0.33 movement speed, and players are only
        // sought within 32 blocks.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 80)
                .add(Attributes.ATTACK_DAMAGE, 10)
                .add(Attributes.ATTACK_SPEED, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.33F)
                .add(Attributes.FOLLOW_RANGE, 32).build();
    }

    @Override
    @Nullable
    public LOTMob getBreedOffspring(ServerLevel level, LOTMob mate) {
        // Null means breeding produces no offspring.
        return null;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With a transition of 0 ticks, walk and idle swap instantly. Each pass checks isMoving
        // and loops the matching animation, and CONTINUE keeps the controller playing.
        controllers.add(new AnimationController<>(this, "controller", 0, state -> {
            String animation = state.isMoving() ? "walk" : "idle";
            state.getController().setAnimation(RawAnimation.begin().then(animation, Animation.LoopType.LOOP));
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
