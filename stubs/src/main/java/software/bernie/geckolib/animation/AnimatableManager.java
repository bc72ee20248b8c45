// Stand-in for GeckoLib's software.bernie.geckolib.animation.AnimatableManager: the controllers an animatable
// registered (in order, by name) and its per-instance animation data.
package software.bernie.geckolib.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.dataticket.DataTicket;

public class AnimatableManager<T extends GeoAnimatable> {
    private final Map<String, AnimationController<T>> animationControllers;
    private final Map<DataTicket<?>, Object> extraData = new HashMap<>();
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

    public void addController(AnimationController<T> controller) {
        animationControllers.put(controller.getName(), controller);
    }

    public void removeController(String name) {
        animationControllers.remove(name);
    }

    public Map<String, AnimationController<T>> getAnimationControllers() {
        return animationControllers;
    }

    public AnimationController<T> getController(String name) {
        return animationControllers.get(name);
    }

    public double getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void updatedAt(double updateTime) {
        lastUpdateTime = updateTime;
    }

    public double getFirstTickTime() {
        return firstTickTime;
    }

    public void startedAt(double time) {
        firstTickTime = time;
    }

    public boolean isFirstTick() {
        return isFirstTick;
    }

    public void finishFirstTick() {
        isFirstTick = false;
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTicket<D> dataTicket) {
        return (D) extraData.get(dataTicket);
    }

    public <D> void setData(DataTicket<D> dataTicket, D data) {
        extraData.put(dataTicket, data);
    }

    /** Triggers the named animation on the named controller, or on every controller that has it when the name is null. */
    public void tryTriggerAnimation(String controllerName, String animName) {
        for (AnimationController<?> controller : animationControllers.values()) {
            if ((controllerName == null || controllerName.equals(controller.getName())) && controller.tryTriggerAnimation(animName)
                    && controllerName == null) {
                return;
            }
        }
    }

    public void stopTriggeredAnimation(String controllerName, String animName) {
        for (AnimationController<?> controller : animationControllers.values()) {
            if (controllerName == null || controllerName.equals(controller.getName())) controller.stopTriggeredAnimation();
        }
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

        public ControllerRegistrar remove(String name) {
            controllers.removeIf(c -> c.getName().equals(name));
            return this;
        }
    }
}
