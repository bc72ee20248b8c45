// Stand-in for GeckoLib's software.bernie.geckolib.animation.Animation: a named animation with its length and
// loop type, and the loop types (LOOP replays, PLAY_ONCE stops, HOLD_ON_LAST_FRAME stays on the end).
package software.bernie.geckolib.animation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import software.bernie.geckolib.animatable.GeoAnimatable;

/**
 * Unlike GeckoLib's Animation, this record carries no keyframes or events, so nothing built from
 * it can move a bone.
 */
public record Animation(String name, double length, LoopType loopType) {
    public interface LoopType {
        Map<String, LoopType> LOOP_TYPES = new ConcurrentHashMap<>();

        LoopType DEFAULT = register("default", (animatable, controller, animation) -> animation.loopType().shouldPlayAgain(animatable, controller, animation));
        LoopType PLAY_ONCE = register("play_once", (animatable, controller, animation) -> false);
        LoopType HOLD_ON_LAST_FRAME = register("hold_on_last_frame", (animatable, controller, animation) -> {
            controller.holdOnLastFrame();
            return false;
        });
        LoopType LOOP = register("loop", (animatable, controller, animation) -> true);

        boolean shouldPlayAgain(GeoAnimatable animatable, AnimationController<? extends GeoAnimatable> controller, Animation animation);

        static LoopType register(String name, LoopType loopType) {
            LOOP_TYPES.put(name, loopType);
            return loopType;
        }
    }
}
