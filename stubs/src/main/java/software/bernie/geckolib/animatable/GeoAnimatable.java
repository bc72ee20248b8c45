// Stand-in for GeckoLib's software.bernie.geckolib.animatable.GeoAnimatable: something animated by GeckoLib:
// it registers its controllers and keeps its per-instance animation state in its instance cache.
package software.bernie.geckolib.animatable;

import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;

public interface GeoAnimatable {
    void registerControllers(AnimatableManager.ControllerRegistrar controllers);

    AnimatableInstanceCache getAnimatableInstanceCache();

    /** The time, in ticks, that animations are played against. */
    double getTick(Object object);
}
