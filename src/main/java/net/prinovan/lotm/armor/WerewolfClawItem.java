/*
 * A plain GeckoLib item whose single "claw" controller plays the looping "idle" animation without
 * stopping.
 */
package net.prinovan.lotm.armor;

import net.minecraft.world.item.Item;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animatable.instance.SingletonAnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;

/**
 * Werewolf claw item. It loops its "idle" animation.
 */
public class WerewolfClawItem extends Item implements GeoItem {
    /**
     * Built once and shared, so each controller evaluation reuses the same animation definition
     * instead of building a new one.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private final AnimatableInstanceCache cache = new SingletonAnimatableInstanceCache(this);

    public WerewolfClawItem(Properties properties) {
        super(properties);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllerRegistrar) {
        // With a transition length of 0, the idle starts without blending. Returning CONTINUE
        // keeps it playing for any holder.
        controllerRegistrar.add(new AnimationController<>(this, "claw", 0, state -> {
            state.getController().setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
