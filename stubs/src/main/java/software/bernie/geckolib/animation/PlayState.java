// Stand-in for GeckoLib's software.bernie.geckolib.animation.PlayState: what a controller's predicate answers (keep playing or stop).
package software.bernie.geckolib.animation;

public enum PlayState {
    CONTINUE,
    STOP
}
