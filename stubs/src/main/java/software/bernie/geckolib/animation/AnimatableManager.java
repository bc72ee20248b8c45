// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimatableManager: the controllers an animatable
// registered (in order, by name) and its per-instance animation data.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Unlike GeckoLib's manager, this one stores the first-tick and last-update times but gives no
 * getters for them, and it keeps no extra data and offers no animation triggering.
 */
public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private double lastUpdateTime;
    private boolean isFirstTick = true;
    private double firstTickTime = -1;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public AnimatableManager(GeoAnimatable animatable) {
        ControllerRegistrar registrar = new ControllerRegistrar(new ArrayList<>());
        animatable.registerControllers(registrar);
        Map<String, AnimationController<T>> map = new LinkedHashMap<>();
        for (AnimationController controller : registrar.controllers()) map.put(controller.getName(), controller);
        this.animationControllers = map;
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return animationControllers;
    }

    public void updatedAt(double updateTime) {
        lastUpdateTime = updateTime;
    }

    public void startedAt(double time) {
        firstTickTime = time;
    }

    public void finishFirstTick() {
        isFirstTick = false;
    }

    /** Runs every controller for this state at the given time (ticks). */
    public void processControllers(AnimationState<T> state, double tick) {
        if (isFirstTick) {
            startedAt(tick);
            finishFirstTick();
        }
        for (AnimationController<T> controller : animationControllers.values()) controller.process(state, tick);
        updatedAt(tick);
    }

    /** Collects the controllers an animatable registers. */
    public record ControllerRegistrar(List<AnimationController<? extends GeoAnimatable>> controllers) {
        public ControllerRegistrar add(AnimationController<?>... controllers) {
            this.controllers.addAll(List.of(controllers));
            return this;
        }
    }
}
